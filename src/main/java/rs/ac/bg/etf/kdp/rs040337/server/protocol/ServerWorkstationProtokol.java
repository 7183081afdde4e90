/*
 * Serves one workstation on the communicator until "disconnect". It handles registration, listing
 * of known hosts, result upload and failure reports. Registration stores the WorkstationInfo in a
 * field. The finally block uses that field to remove the workstation from the server however the
 * session ends, so an unregistered session removes nothing. Result and failure reports move the
 * matching job off the running list and record its final status in the job log.
 */
package rs.ac.bg.etf.kdp.rs040337.server.protocol;

import java.io.File;
import java.net.SocketException;

import rs.ac.bg.etf.kdp.rs040337.core.data.JobInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.CentralServer;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.TimeUtil;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;

public class ServerWorkstationProtokol extends OneCommunicatorProtocol {

	private CentralServer centralServer;
	private WorkstationInfo workstationInfo;

	public ServerWorkstationProtokol(CentralServer centralServer) {
		this.centralServer = centralServer;
	}

	/**
	 * Same rule as in the user protocol: only a bare file name, not "." or "..", is accepted, and
	 * null passes.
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
			centralServer.addCommunicatorToList(c);
			String cmd = (String) c.readMessage().getData();

			while (!cmd.equals("disconnect")) {

				if (cmd.equals("register")) {
					Logger.info(this, "register protocol START");

					c.writeMessage(new Message("sendMe info data"));
					// Remembered here so that the finally block can unregister this workstation.
					this.workstationInfo = (WorkstationInfo) c.readMessage().getData();

					centralServer.addWorkstation(this.workstationInfo);

					c.writeMessage(new Message("OK, protocol end. You are registered"));

					Logger.info(this, "register protocol END");
				} else if (cmd.equals("gethosts")) {
					Logger.info(this, "gethosts protocol START");

					// Each host costs two round trips: "nexthost", ack, info, ack. The closing
					// "OK, protocol end" string tells the peer the list is over. An empty list
					// sends only that string.
					for (WorkstationInfo workstationInfo : centralServer.getWorkstationInfoList()) {
						c.writeMessage(new Message("nexthost"));
						c.readMessage();
						c.writeMessage(new Message(workstationInfo));
						c.readMessage();
					}
					c.writeMessage(new Message("OK, protocol end"));

					Logger.info(this, "gethosts protocol END");
				} else if (cmd.equals("result")) {

					Logger.info(this, "result protocol START");

					// jobId
					c.writeMessage(new Message("sendMe JobId"));
					String jobId = checkName((String) c.readMessage().getData());

					// name of resultFile
					c.writeMessage(new Message("sendMe resultFileName"));
					String resultFileName = checkName((String) c.readMessage().getData());

					// receive resultFile
					c.writeMessage(new Message("sendMe result"));
					String jobFolder = centralServer.getStorage() + File.separator + "job_" + jobId;
					boolean stored = true;
					// A FileUtilException is taken as a failed job rather than ending the session,
					// so the reply and status update below still run.
					try {
						FileUtil.download(c, jobFolder, resultFileName);
					} catch (FileUtilException e) {
						// result not stored, the job failed
						stored = false;
						e.printStackTrace();
					}
					// The reply tells the workstation whether its result file was saved.
					c.writeMessage(new Message(stored ? "OK, protocol end" : "Error, result not stored"));

					JobInfo jobInfo = null;

					Logger.info(this, String.valueOf(centralServer.getJobInfoListRunning()));
					Logger.info(this, jobId);

					// Matching is by job id alone. Only the first running entry with that id is
					// used.
					for (JobInfo info : centralServer.getJobInfoListRunning()) {
						if (info.getJobId().equals(jobId)) {
							jobInfo = info;
							break;
						}
					}
					// A report for a job not on the running list changes neither the list nor the
					// log.
					if (jobInfo != null) {

						centralServer.removeRunningJobInfo(jobInfo);

						// The finish time is written for both Done and Failed outcomes of a result
						// upload.
						FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "status", stored ? "Done" : "Failed");
						FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "finish", TimeUtil.getTime());

					}

					Logger.info(this, "result protocol END");

				} else if (cmd.equals("failed")) {
					Logger.info(this, "failed protocol START");

					c.writeMessage(new Message("sendMe jobId"));
					// This id is used only for matching and log writing, and it is not passed
					// through checkName.
					String jobId = (String) c.readMessage().getData();
					c.writeMessage(new Message("OK, protocol end"));

					JobInfo jobInfo = null;
					for (JobInfo info : centralServer.getJobInfoListRunning()) {
						if (info.getJobId().equals(jobId)) {
							jobInfo = info;
							break;
						}
					}
					if (jobInfo != null) {
						centralServer.removeRunningJobInfo(jobInfo);
						// Unlike the result path, a failure report writes no finish time.
						FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "status", "Failed");
					}

					Logger.info(this, "failed protocol END");
				}

				cmd = (String) c.readMessage().getData();
			}

			c.close();

		} catch (SocketException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs after disconnect and after errors alike, so a dropped connection also
			// unregisters the workstation.
			if (workstationInfo != null) {
				centralServer.removeWorkstation(workstationInfo);
				Logger.info(this, "Radna stanica na adresi: " + workstationInfo.getIPaddress() + " vise ne postoji.");
			}
		}

	}

}
