/*
 * Tells the broker that a job failed, in two request-reply steps over one communicator: the failed
 * command, then the job id. Each step is answered by a string reply that is only logged. Replies
 * are not checked, so the order of writes and reads is the whole contract. An I/O or class-loading
 * failure stops the workstation instead of retrying.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.protocol;

import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.Workstation;

/**
 * Radna stanica: protokol za obaveštavanje brokera o neuspešnom izvršavanju posla.
 *
 */
public class ReturnFailedProtocol extends OneCommunicatorProtocol {

	/**
	 * Radna stanica.
	 */
	private Workstation workstation;
	
	/**
	 * ID posla.
	 */
	private String jobId;
	
	/**
	 * Konstruktor.
	 * 
	 * @param workstation radna stanica
	 * @param jobId ID posla
	 * @param c komunikator
	 */
	public ReturnFailedProtocol(Workstation workstation, String jobId, Communicator c) {
		this.workstation = workstation;
		this.jobId = jobId;
		this.c = c;
	}
	
	/* (non-Javadoc)
	 * @see rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol#conversation()
	 */
	@Override
	public void conversation() {
		try {
			Logger.info(this, "failed protocol START");
			c.writeMessage(new Message("failed"));
			String response = (String) c.readMessage().getData();
			Logger.info(this, response);
			// The job id goes as its own message, and only after the broker has answered the
			// failed command.
			c.writeMessage(new Message(jobId));
			response = (String) c.readMessage().getData();
			Logger.info(this, response);
			Logger.info(this, "failed protocol END");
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
