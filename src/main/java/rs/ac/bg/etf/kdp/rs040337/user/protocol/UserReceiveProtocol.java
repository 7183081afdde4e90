/*
 * Checks a job's status and, if it is finished, downloads its result into a local job folder. A
 * "check" command is sent, its acknowledgment is discarded, and the selected job id is sent. The
 * reply is a status string. Only "Done" starts a second "receive" exchange on the same
 * communicator, which ends with an "OK" from the client. Any other status is only displayed. Every
 * caught exception disconnects the GUI rather than re-enabling it.
 */
package rs.ac.bg.etf.kdp.rs040337.user.protocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.user.User;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class UserReceiveProtocol extends OneCommunicatorProtocol {

	private User user;
	
	public UserReceiveProtocol(User user, Communicator c) {
		this.user = user;
		this.c = c;
	}

	@Override
	public void conversation() {
		
		try {
			Logger.info(this, "check/receive protocol START");
			user.getUserGUI().disableCommunicate();
			c.writeMessage(new Message("check"));
			c.readMessage();
			
			String jobId = (String) user.getUserGUI().getComboBoxJobId().getSelectedItem();
			Logger.info(this, "jobId:"+jobId);
			c.writeMessage(new Message(jobId));
			Message msg = c.readMessage();
			String jobStatus = (String) msg.getData();
			Logger.info(this, "jobStatus: "+jobStatus);
			

			// The job id is sent a second time because "receive" is a separate command round after
			// "check".
			if(jobStatus.equals("Done")){ //isporuci fajl						
				
				user.getUserGUI().getInfoLine().setText("Receiving job...");
				c.writeMessage(new Message("receive"));
				c.readMessage();
				c.writeMessage(new Message(jobId));
				
				
   
				// The folder is the user directory plus "job_<id>", for example id "7" under
				// "/home/u" gives "/home/u/job_7" on Unix. checkJobId runs before any file access.
				String jobFolder = user.getDirectory()+File.separator+"job_"+checkJobId(jobId);
				// The result file name is taken from the command file in the local job folder, not
				// from the server.
				CommandInfo commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
				FileUtil.download(c, jobFolder, commandInfo.getResult());
				
				// "OK" is sent only after the download returns, confirming receipt to the server.
				c.writeMessage(new Message("OK"));
				user.getUserGUI().getInfoLine().setText("Job received to file: "+jobFolder+File.separator+commandInfo.getResult());
			}
			else{ //printuj status
				user.getUserGUI().getInfoLine().setText("Job have this status: "+jobStatus);
			}
			
			// This is reached only when the exchange succeeds; every failure path disconnects
			// instead.
			user.getUserGUI().enableCommunicate();
			Logger.info(this, "check/receive protocol END");
		} catch (FileNotFoundException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		} catch (IOException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		} catch (FileUtilException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		} catch (NotRegularDataException e) {
			user.getUserGUI().disconnect();
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			e.printStackTrace();
		}

	}

	/**
	 * Rejects null and any id containing '/', '\\' or the platform separator, so the id cannot
	 * point outside a single "job_" folder. For example, "../x" fails on '/'. The thrown
	 * IOException lands in the caller's disconnect branch.
	 */
	private static String checkJobId(String jobId) throws IOException {
		if (jobId == null || jobId.indexOf('/') >= 0 || jobId.indexOf('\\') >= 0
				|| jobId.indexOf(File.separatorChar) >= 0) {
			throw new IOException("Invalid job id: " + jobId);
		}
		return jobId;
	}

}
