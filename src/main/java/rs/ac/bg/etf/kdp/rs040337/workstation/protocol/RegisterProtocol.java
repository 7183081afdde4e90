/*
 * Registers this workstation with the broker over one communicator, then pulls the broker's list
 * of other active workstations. The exchange is strictly ordered. It sends a register command,
 * then this workstation's host, ports and job limit, then a gethosts request followed by a
 * request-reply loop for each host. Every listed host other than this one is added to the
 * workstation. Any I/O or deserialization failure stops the whole workstation.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.protocol;

import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.Workstation;

/**
 * Radna stanica: protokol za upis radne stanice na broker i uzimanje zapisa o ostalim aktivnim radnim stanicama.
 *
 */
public class RegisterProtocol extends OneCommunicatorProtocol {

	/**
	 * Radna stanica.
	 */
	private Workstation workstation;
	
	/**
	 * Konstruktor.
	 * 
	 * @param workstation radna stanica
	 * @param c komunikator
	 */
	public RegisterProtocol(Workstation workstation, Communicator c) {
		this.workstation = workstation;
		this.c = c;
	}

	/* (non-Javadoc)
	 * @see rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol#conversation()
	 */
	@Override
	public void conversation() {
		try {
			Logger.info(this, "register protocol START");
			
			c.writeMessage(new Message("register"));
			String response = (String) c.readMessage().getData();
			
			Logger.info(this, response);
			
			// The same object is later compared with each listed host, so the broker's entry for
			// this workstation is never added to itself.
			WorkstationInfo workstationInfo = new WorkstationInfo(
					workstation.getWorkstationHost(), workstation.getWorkstationPort(),
					workstation.getConnectorPort(), workstation.getMaxJobNumber());
			Message msg = new Message(workstationInfo);
			c.writeMessage(msg);
			response = (String) c.readMessage().getData();
			
			Logger.info(this, response);
			
			c.writeMessage(new Message("gethosts"));
			
			// Each host costs one round trip: the broker says nexthost, we answer ok, read the
			// info, then ask getnext. Any other reply ends the loop and is only logged.
			while ((response = (String) c.readMessage().getData()).equals("nexthost")) {
				c.writeMessage(new Message("ok"));
				WorkstationInfo info = (WorkstationInfo) c.readMessage().getData();
				
				if (!info.equals(workstationInfo)) {
					// Passes false here, while the addHost path in WorkstationServerProtocol
					// passes true.
					workstation.addWorkstation(info, false);
				}
				
				c.writeMessage(new Message("getnext"));
			}
			
			Logger.info(this, response);
			
			Logger.info(this, "register protocol END");
		}
		catch (IOException e) {
			workstation.stop();
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			workstation.stop();
			e.printStackTrace();
		}
	}
}
