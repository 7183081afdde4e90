/*
 * Validates a job locally, then uploads it to the server. The command name is parsed into
 * CommandEnum, and the input matrix file is tested for its row count. For calculate and solve, the
 * data file must give the same dimension. Only after these checks is "send" written. The server
 * replies with a job id, a local job folder is created, and the command file, matrix and optional
 * data are uploaded in that fixed order. Each upload is followed by one logged server reply.
 * Validation errors re-enable the controls and keep the connection, communication errors
 * disconnect, and the progress bar is always reset.
 */
package rs.ac.bg.etf.kdp.rs040337.user.protocol;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.user.User;
import rs.ac.bg.etf.kdp.rs040337.util.CommandEnum;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.exception.CommandException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class UserSendProtocol extends OneCommunicatorProtocol {
	private User user;

	public UserSendProtocol(User user, Communicator c){
		this.user = user;
		this.c = c;
	}
	

	@Override
	public void conversation() {
		
		Logger.info(this, "send protocol START");
		user.getUserGUI().disableCommunicate();
		String jobId=null;
		
		try {
			// valueOf throws IllegalArgumentException for a name that is not a CommandEnum
			// constant, which is handled by the "wrong command" branch.
			CommandEnum command = CommandEnum.valueOf(user.getCommandInfo().getCommand()); 
			
			user.getUserGUI().getInfoLine().setText("Checking job...");
			
			
			FileUtil.exists(user.getDirectory(), user.getCommandInfo());
			user.getUserGUI().getProgressBar().setValue(0);
			int dimensionMatrix = FileUtil.testInMatrixFile(user.getDirectory(), user.getCommandInfo().getInMatrix(), user.getUserGUI().getProgressBar());
			Logger.info(this, "inMatrix - "+"Number of rows: "+dimensionMatrix);
			// The bar is set to fixed checkpoints (0, 75, 90, 100) around the checks, which also
			// receive the bar.
			user.getUserGUI().getProgressBar().setValue(75);
			
			//DATA CHECK OR NOT
			switch(command){
				// Commands other than calculate and solve skip the data file check.
				case calculate:
				case solve:
					int dimensionData = FileUtil.testDataFile(user.getDirectory(), user.getCommandInfo().getData(), dimensionMatrix, user.getUserGUI().getProgressBar());
					user.getUserGUI().getProgressBar().setValue(90);
					// The dimensions must be equal; for example, a 4-row matrix with a data
					// dimension of 3 throws NotRegularDataException before anything is sent.
					if (dimensionMatrix != dimensionData) {
						throw new NotRegularDataException();
					}
				break;
			}
			user.getUserGUI().getProgressBar().setValue(100);
			
			user.getUserGUI().getInfoLine().setText("Sending job...");
			
			Message msg = new Message("send");
			c.writeMessage(msg);
			
			msg = c.readMessage();
			// The server assigns the job id as its reply to "send".
			jobId = (String) msg.getData();
			Logger.info(this, "jobId: "+jobId);
	
			// checkJobId rejects ids with path separators before the folder path is used.
			String jobFolder = user.getDirectory()+File.separator+"job_"+checkJobId(jobId);
			File dir = new File(jobFolder);
			// mkdir creates only the last level, so the user directory must already exist.
			dir.mkdir();
			
			FileUtil.saveCommandFile(user.getDirectory(), user.getCommandFileName(), jobId, user.getCommandInfo());
			FileUtil.upload(user.getUserGUI().getProgressBar(), c, jobFolder, user.getCommandFileName());
			// Each upload is followed by exactly one server reply, which is logged as a string.
			msg = c.readMessage();
			Logger.info(this, (String) msg.getData() );
			
			//upload inMatrix
			FileUtil.upload(user.getUserGUI().getProgressBar(), c, user.getDirectory(), user.getCommandInfo().getInMatrix());
			msg = c.readMessage();
			Logger.info(this, (String) msg.getData() );

			//DATA MAYBE
			switch(command){
				case calculate:
				// The data upload is limited to the same two commands that were data-checked
				// above.
				case solve:
					//upload data
					FileUtil.upload(user.getUserGUI().getProgressBar(), c, user.getDirectory(), user.getCommandInfo().getData());
					msg = c.readMessage();
					Logger.info(this, (String) msg.getData() );
				break;
			} 
			
			
			// The id is recorded only after every upload and reply has succeeded.
			user.addJobIdToList(jobId);
			user.getUserGUI().getInfoLine().setText("Job '"+jobId+"' is sent.");
			
			
			user.getUserGUI().enableCommunicate();
			Logger.info(this, "send protocol END");		
		
		} catch (OutOfMemoryError e) {
			user.getUserGUI().enableCommunicate();
			user.getUserGUI().getInfoLine().setText("Error: file is too large.");
			Logger.error(this, "Error: OutOfMemoryError, "+e);
			return;		
		} catch (CommandException e) {
			user.getUserGUI().enableCommunicate();
			user.getUserGUI().getInfoLine().setText("Error: wrong command or data file(s) not exists.");
			Logger.error(this, "Error: CommandException");
			return;
		} catch (IllegalArgumentException e) {
			user.getUserGUI().enableCommunicate();
			user.getUserGUI().getInfoLine().setText("Error: wrong command.");
			Logger.error(this, "Error: wrong command - IllegalArgumentException");
			return;
		} catch (NotRegularDataException e) {
			user.getUserGUI().enableCommunicate();
			user.getUserGUI().getInfoLine().setText("Error: not regular data.");
			Logger.error(this, "Error: NotRegularDataException");
			e.printStackTrace();
			return;
		} catch (FileUtilException e) {
			// From here on, failures are treated as communication errors and disconnect the GUI.
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			user.getUserGUI().disconnect();
			Logger.error(this, "Connection to server failed. Try again. :: FileUtilException");
			return;
		} catch (SocketException e) {
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			user.getUserGUI().disconnect();
			Logger.error(this, "Connection to server failed. Try again. :: SocketException");
			return;
		} catch (IOException e) {
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			user.getUserGUI().disconnect();
			Logger.error(this, "Connection to server failed. Try again. :: IOException");
			return;
		} catch (ClassNotFoundException e) {
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			user.getUserGUI().disconnect();
			e.printStackTrace();
			return;
		} catch (Exception e){
			user.getUserGUI().getInfoLine().setText("Error: Connection to server failed.");
			user.getUserGUI().disconnect();
			Logger.error(this, "Connection to server failed. Try again.");
			return;
		}
		finally{
			// This runs on every path, including each early return, so the bar always ends at 0.
			user.getUserGUI().getProgressBar().setValue(0);
		}
	}

	/**
	 * Rejects null and any id containing '/', '\\' or the platform separator, so the id maps to a
	 * single "job_" folder. The thrown IOException leads to a disconnect.
	 */
	private static String checkJobId(String jobId) throws IOException {
		if (jobId == null || jobId.indexOf('/') >= 0 || jobId.indexOf('\\') >= 0
				|| jobId.indexOf(File.separatorChar) >= 0) {
			throw new IOException("Invalid job id: " + jobId);
		}
		return jobId;
	}


}
