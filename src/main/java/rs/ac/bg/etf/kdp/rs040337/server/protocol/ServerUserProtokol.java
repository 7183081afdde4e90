/*
 * Serves one user client on the communicator until it sends "disconnect". After a short handshake,
 * each command string runs one exchange. "send" stores a new job under storage/job_<uuid> and
 * queues it. "check" returns the job's status from its log. "receive" uploads the result file.
 * "abort" cancels a job still in "Ready" state. Unknown commands are ignored, and any exception
 * ends the session after being logged.
 */
package rs.ac.bg.etf.kdp.rs040337.server.protocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;

import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.CentralServer;
import rs.ac.bg.etf.kdp.rs040337.util.CommandEnum;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.UUIDUtil;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class ServerUserProtokol extends OneCommunicatorProtocol {

	private CentralServer centralServer;

	public ServerUserProtokol(CentralServer centralServer) {
		this.centralServer = centralServer;
	}

	/**
	 * Accepts only a bare file name. The name must equal its own File.getName(), which rejects a
	 * path such as "../x" (getName gives "x"), and must not be "." or "..". Null passes through
	 * unchanged.
	 */
	private static String checkName(String name) {
		if (name != null && (!name.equals(new File(name).getName()) || name.equals(".") || name.equals(".."))) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		return name;
	}

	@Override
	public void conversation() {
		
		try {
			// The constructor does not set c, so the communicator has to be assigned before
			// conversation runs.
			centralServer.addCommunicatorToList(c);
			// The first message is read only to open the session; its content is overwritten
			// before use, and "test" is the fixed answer.
			Message m = c.readMessage();
			String cmd = (String) m.getData();
			c.writeMessage(new Message("test"));
			
			m = c.readMessage();
			cmd = (String) m.getData();
			
			while (!cmd.equals("disconnect")) {

				if (cmd.equals("send")) {

					Logger.info(this, "send protocol START");
					// A new UUID names the job, and the client receives it first so it can later
					// check, receive or abort it.
					String jobId = UUIDUtil.generateUUID();
					c.writeMessage(new Message(jobId));

					String jobFolder = centralServer.getStorage() + File.separator + "job_" + jobId;
					File dir = new File(jobFolder);
					dir.mkdir();
					
					FileUtil.download(c, jobFolder, DefaultValues.COMMAND_FILE_NAME);
					c.writeMessage(new Message("OK"));

					CommandInfo commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
					// Client-supplied names from the command file go through checkName, so a file
					// can only land directly in the job folder.
					FileUtil.download(c, jobFolder, checkName(commandInfo.getInMatrix()));
					c.writeMessage(new Message("OK"));

					String command = commandInfo.getCommand();

					if (command.equals(CommandEnum.solve.name()) || command.equals(CommandEnum.calculate.name())) {
						FileUtil.download(c, jobFolder, checkName(commandInfo.getData()));
						c.writeMessage(new Message("OK"));
					}

					// The log file is created before queueing, so status writes made by the
					// proceed-job side find a file in place.
					FileUtil.createLogFile(centralServer.getStorage(), jobId);
					centralServer.getProceedJobClient().addNewJob(jobId);
					Logger.info(this, "send protocol END");

				} else if (cmd.equals("check")) {

					Logger.info(this, "check protocol START");

					c.writeMessage(new Message("sendMeJobId"));
					String jobId = checkName((String) c.readMessage().getData());

					String status = FileUtil.readFieldFromLogFile(centralServer.getStorage(), jobId, "status");
					c.writeMessage(new Message(status));

					Logger.info(this, "check protocol END");

				} else if (cmd.equals("receive")) {

					Logger.info(this, "receive protocol START");

					c.writeMessage(new Message("sendMeJobId"));
					String jobId = checkName((String) c.readMessage().getData());
					String jobFolder = centralServer.getStorage() + File.separator + "job_" + jobId;

					CommandInfo commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
					// Upload uses the result name from the stored command file, not a name sent by
					// the client.
					FileUtil.upload(null, c, jobFolder, checkName(commandInfo.getResult()));
					// This client acknowledgement is read and dropped; m is reassigned before the
					// next command is handled.
					m = c.readMessage();
					Logger.info(this, "receive protocol END");

				} else if (cmd.equals("abort")) {

					Logger.info(this, "abort protocol START");

					c.writeMessage(new Message("sendMeJobId"));
					String jobId = checkName((String) c.readMessage().getData());
					String status = FileUtil.readFieldFromLogFile(centralServer.getStorage(), jobId, "status");

					// Only a job still in "Ready" is aborted and removed from the queue. Any other
					// status, for example "Running", is sent back unchanged.
					if (status.equals("Ready")) {
						FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "status", "Aborted");
						status = FileUtil.readFieldFromLogFile(centralServer.getStorage(), jobId, "status");
						centralServer.getProceedJobClient().removeJob(jobId);
					}

					c.writeMessage(new Message(status));
					Logger.info(this, "abort protocol END");
				}

				m = c.readMessage();
				cmd = (String) m.getData();
			}

			// Reached only on "disconnect"; exception paths leave the loop without this call.
			c.close();

		} catch (SocketException e) {
			Logger.error(this, e.getMessage());
		} catch (FileNotFoundException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (NotRegularDataException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (FileUtilException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}

		
	}

}
