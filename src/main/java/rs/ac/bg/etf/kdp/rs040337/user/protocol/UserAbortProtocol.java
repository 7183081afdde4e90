/*
 * Runs the client side of a job abort over one communicator. It disables the GUI's communicate
 * controls and sends the "abort" command. It then sends the job id selected in the combo box and
 * shows the server's status reply on the info line.
 */
package rs.ac.bg.etf.kdp.rs040337.user.protocol;

import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.user.User;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

public class UserAbortProtocol extends OneCommunicatorProtocol {
	
	private User user;

	public UserAbortProtocol(User user, Communicator c){
		this.user = user;
		this.c = c;
	}
	
	@Override
	public void conversation() {
		try {
			Logger.info(this, "abort protocol START");
			user.getUserGUI().disableCommunicate();
			user.getUserGUI().getInfoLine().setText("Aborting job...");
			
			c.writeMessage(new Message("abort"));
			// The reply to the command is read and discarded, so the job id goes out only after
			// the server has answered.
			c.readMessage();
			
			String jobId = (String) user.getUserGUI().getComboBoxJobId().getSelectedItem();
			c.writeMessage(new Message(jobId));
			Message msg = c.readMessage();
			
			String status = (String) msg.getData();
			// Only the exact string "Aborted" counts as success; any other status, for example
			// "Done", is shown verbatim.
			if(status.equals("Aborted")){
				user.getUserGUI().getInfoLine().setText("Job "+jobId+" aborted");
			}
			else{
				user.getUserGUI().getInfoLine().setText("Job "+jobId+" not aborted, status is: "+status);
			}
			
			user.getUserGUI().enableCommunicate();
			Logger.info(this, "abort protocol END");
			
		} catch (IOException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		}
		
	}

}
