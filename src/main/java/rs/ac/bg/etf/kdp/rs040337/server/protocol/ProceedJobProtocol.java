/*
 * Hands one stored job to the workstation at the other end of the communicator and tracks its
 * lifecycle on the central server. The job is first recorded as scheduled and logged as
 * "Scheduled". Then its command file, input matrix and, for solve or calculate, its data file are
 * uploaded from storage/job_<id>, each followed by one acknowledgement. The workstation then
 * reports the workstations the job runs on, and the job moves from the scheduled list to the
 * running list. If any step before that move fails, the job is taken off the scheduled list and
 * queued again with the proceed-job client.
 */
package rs.ac.bg.etf.kdp.rs040337.server.protocol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.JobInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.CentralServer;
import rs.ac.bg.etf.kdp.rs040337.util.CommandEnum;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class ProceedJobProtocol extends OneCommunicatorProtocol {

	private CentralServer centralServer;
	private String jobId;

	private WorkstationInfo mainWorkstation;
	private CommandInfo commandInfo;

	public ProceedJobProtocol(CentralServer centralServer, String jobId, WorkstationInfo workstationInfo) {
		this.centralServer = centralServer;
		this.jobId = jobId;
		this.mainWorkstation = workstationInfo;
	}

	@Override
	public void conversation() {

		boolean isRunning = false;

		try {
			Logger.info(this, "proceedJob protocol START");
			Logger.info(this, "Scheduled jobId: " + jobId);

			// The workstation list is filled in only after the peer reports it in the loop below.
			JobInfo jobInfo = new JobInfo(jobId, mainWorkstation, null);
			centralServer.addScheduledJobInfo(jobInfo);

			String jobFolder = centralServer.getStorage() + File.separator + "job_" + jobId;
			commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
			FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "status", "Scheduled");

			// -> radna stanica
			c.writeMessage(new Message("newJob"));
			Message msg = c.readMessage();
			Logger.info(this, (String) msg.getData());

			// -> radna stanica
			c.writeMessage(new Message(jobId));
			msg = c.readMessage();
			Logger.info(this, (String) msg.getData());

			FileUtil.upload(null, c, jobFolder, DefaultValues.COMMAND_FILE_NAME);
			msg = c.readMessage();
			Logger.info(this, (String) msg.getData());

			// The file names come from the command file read from the job folder, so that file
			// must exist before any upload.
			FileUtil.upload(null, c, jobFolder, commandInfo.getInMatrix());
			msg = c.readMessage();
			Logger.info(this, (String) msg.getData());

			// Only solve and calculate carry a separate data file. Any other command sends just
			// the command file and the matrix.
			if (commandInfo.getCommand().equals(CommandEnum.solve.name())
					|| commandInfo.getCommand().equals(CommandEnum.calculate.name())) {

				FileUtil.upload(null, c, jobFolder, commandInfo.getData());
				msg = c.readMessage();
				Logger.info(this, (String) msg.getData());

			}

			// <- radna stanica salje listu WS na kojima se zadatak izvrsava
			c.writeMessage(new Message("getWorkstations"));
			List<WorkstationInfo> workstationInfoList = new ArrayList<>();

			// Each entry is announced by "nextWorkstation", then sent as a WorkstationInfo after
			// the server's request. Any other string ends the list. Two workstations give:
			// "nextWorkstation", info, "nextWorkstation", info, then a different string.
			while (((String) c.readMessage().getData()).equals("nextWorkstation")) {
				c.writeMessage(new Message("sendMe next workstation"));
				WorkstationInfo workstationInfo = (WorkstationInfo) c.readMessage().getData();
				workstationInfoList.add(workstationInfo);
			}
			jobInfo.setWorkstations(workstationInfoList);
			Logger.info(this, "Running: " + jobInfo.getJobId());

			// The job joins the running list before leaving the scheduled list, so between these
			// calls it is never in neither list.
			centralServer.addRunningJobInfo(jobInfo);
			centralServer.removeScheduledJobInfo(jobInfo);

			FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "workstation", c.getIpAddress());
			FileUtil.saveFieldToLogFile(centralServer.getStorage(), jobId, "status", "Running");

			// Set only after the running state is fully recorded. A failure up to here leaves it
			// false and triggers the re-queue below, even after "end" has been sent.
			isRunning = true;

			// -> workstation
			c.writeMessage(new Message("end"));
			Logger.info(this, "proceedJob protocol END");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NotRegularDataException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (FileUtilException e) {
			e.printStackTrace();
		}

		// A fresh JobInfo with the same id and main workstation stands for the scheduled entry to
		// remove.
		if (isRunning == false) {
			JobInfo jobInfo = new JobInfo(jobId, mainWorkstation, null);
			centralServer.removeScheduledJobInfo(jobInfo);
			centralServer.getProceedJobClient().addNewJob(jobId);
		}
		
		// Runs on success and failure alike, logging every known workstation's readiness for a new
		// job.
		for (WorkstationInfo workstationInfo : centralServer.getWorkstationInfoList()) {
			Logger.info(this,
					"workstation: " + workstationInfo.getIPaddress() + ", isCanAcceptNewJob: " + workstationInfo.isCanAcceptNewJob());
		}
	}
}
