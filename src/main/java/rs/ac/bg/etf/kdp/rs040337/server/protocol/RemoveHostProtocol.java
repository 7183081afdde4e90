/*
 * Tells one peer that a workstation has been removed. It sends "removeHost", then the
 * WorkstationInfo object, reading and discarding one reply after each.
 */
package rs.ac.bg.etf.kdp.rs040337.server.protocol;

import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

public class RemoveHostProtocol extends OneCommunicatorProtocol {
	private WorkstationInfo workstationInfo;

	public RemoveHostProtocol(WorkstationInfo workstationInfo, Communicator c) {
		this.workstationInfo = workstationInfo;
		this.c = c;
	}

	@Override
	public void conversation() {
		try {
			Logger.info(this, "removeHost protocol START");

			String removeHost = "removeHost";
			c.writeMessage(new Message(removeHost));
			Logger.info(this, removeHost);
			// This acknowledgement must be read before the info is sent, so the peer consumes
			// messages in the expected order.
			c.readMessage();

			c.writeMessage(new Message(workstationInfo));
			c.readMessage();

			Logger.info(this, "removeHost protocol END");
		} catch (IOException e) {
			// Errors are only printed, so the caller cannot tell whether the peer learned of the
			// removal.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
