/*
 * Serves one incoming connection. It registers its communicator with the workstation, then reads
 * string commands until disconnect and answers ping, addHost, removeHost and newJob. For newJob it
 * receives the command file and input files into a per-job folder, starts a Worker and blocks on
 * this object's monitor until woken. It then streams workstationInfoList to the peer and wakes the
 * worker. Unknown commands are read and ignored. Transfer and I/O failures stop the workstation,
 * while other exceptions are only logged.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.protocol;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.CommandEnum;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.TimeUtil;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;
import rs.ac.bg.etf.kdp.rs040337.workstation.Worker;
import rs.ac.bg.etf.kdp.rs040337.workstation.Workstation;

/**
 * Radna stanica: protokol za komunikaciju sa radnim stanicama.
 *
 */
public class WorkstationServerProtocol extends OneCommunicatorProtocol {

	private Workstation workstation;
	
	/**
	 * Parsed command file of the newJob currently being handled; each newJob on this connection
	 * overwrites it.
	 */
	private CommandInfo commandInfo;
	
	/**
	 * Hosts sent back to the peer at the end of newJob; setWorkstationInfoList can replace this
	 * list while the conversation waits.
	 */
	private List<WorkstationInfo> workstationInfoList = new ArrayList<>();
	
	public WorkstationServerProtocol(Workstation workstation) {
		this.workstation = workstation;
	}

	/**
	 * Synchronized because newJob calls wait(), which needs this object's monitor. The same lock
	 * also lets only one conversation call run on an instance at a time.
	 */
	@Override
	public synchronized void conversation() {
		try {
			workstation.addCommunicatorToList(c);
			String cmd;
			
			// Each pass reads one command; disconnect ends the loop and closes the communicator.
			while (!(cmd = (String) c.readMessage().getData()).equals("disconnect")) {
				if (cmd.equals("ping")) {
					Logger.info(this, "ping protocol START");
					String alive = "I'm Alive " + TimeUtil.getTime();
					c.writeMessage(new Message(alive));
					Logger.info(this, alive);
					Logger.info(this, "ping protocol END");
				}
				else if (cmd.equals("addHost")) {
					Logger.info(this, "addHost protocol START");
					c.writeMessage(new Message("sendMe"));
					WorkstationInfo workstationInfo = (WorkstationInfo) c.readMessage().getData();
					c.writeMessage(new Message("OK"));
					workstation.addWorkstation(workstationInfo, true);
					Logger.info(this, "addHost protocol END");
				}
				else if (cmd.equals("removeHost")) {
					Logger.info(this, "removeHost protocol START");
					c.writeMessage(new Message("sendMe"));
					WorkstationInfo workstationInfo = (WorkstationInfo) c.readMessage().getData();
					c.writeMessage(new Message("OK"));
					workstation.removeWorkstation(workstationInfo);
					Logger.info(this, "removeHost protocol END");
				}
				else if (cmd.equals("newJob")) {
					Logger.info(this, "newJob protocol START");
					c.writeMessage(new Message("sendMe jobId"));
					String jobId = (String) c.readMessage().getData();
					
					String jobFolder = workstation.getDirectory() + File.separator + "job_" + jobId;
					File dir = new File(jobFolder);
					// The canonical parent of directory/job_ is the canonical workstation
					// directory, the base every job folder must stay inside.
					File jobsBase = new File(workstation.getDirectory() + File.separator + "job_").getCanonicalFile().getParentFile();
					// A job id such as ../x resolves outside the base and is rejected. The
					// IllegalArgumentException reaches the last catch, which only logs it.
					if (!isInside(jobsBase, dir)) {
						throw new IllegalArgumentException("Invalid job id: " + jobId);
					}
					dir.mkdir();
					c.writeMessage(new Message("sendMe command file"));
					FileUtil.download(c, jobFolder, DefaultValues.COMMAND_FILE_NAME);
					
					commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
					
					// Names taken from the command file are checked against the job folder before
					// each download; a null name passes the check.
					checkJobFile(dir, commandInfo.getInMatrix());
					c.writeMessage(new Message("sendMe InMatrix file"));
					FileUtil.download(c, jobFolder, commandInfo.getInMatrix());
					
					// Only solve and calculate jobs carry a data file in addition to the input
					// matrix.
					if (commandInfo.getCommand().equals(CommandEnum.solve.name()) || commandInfo.getCommand().equals(CommandEnum.calculate.name())) {
						checkJobFile(dir, commandInfo.getData());
						c.writeMessage(new Message("sendMe data file"));
						FileUtil.download(c, jobFolder, commandInfo.getData());
					}
					
					c.writeMessage(new Message("sending workstations list"));
					Worker worker = new Worker(workstation, this, jobId);
					workstation.addWorker(worker);
					worker.start();
					
					// čeka signal od worker-a pre slanja liste radnih stanica
					wait();
					
					// Consumes the peer's reply to sending workstations list.
					c.readMessage();
					
					// For each host: announce nextWorkstation, read one reply, send the info. The
					// end message closes the list.
					for (WorkstationInfo workstationInfo: workstationInfoList) {
						c.writeMessage(new Message("nextWorkstation"));
						c.readMessage();
						c.writeMessage(new Message(workstationInfo));
					}
					c.writeMessage(new Message("end"));
					c.readMessage();
					// notify needs the worker's monitor, hence this block.
					synchronized(worker) {
						worker.notify();
					}
					
					Logger.info(this, "newJob protocol END");
				}
			}
			
			c.close();
		}
		catch (NotRegularDataException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
		catch (FileUtilException e) {
			workstation.stop();
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			workstation.stop();
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			workstation.stop();
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			Logger.error(this, e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Setter liste radnih stanica.
	 * 
	 * @param workstationInfoList lista radnih stanica
	 */
	public void setWorkstationInfoList(List<WorkstationInfo> workstationInfoList) {
		this.workstationInfoList = workstationInfoList;
	}
	
	/**
	 * Getter liste radnih stanica.
	 * 
	 * @return lista radnih stanica
	 */
	public List<WorkstationInfo> getWorkstationInfoList() {
		return workstationInfoList;
	}

	/**
	 * The trailing separator stops sibling prefixes from matching. With base /w, file /w2/x fails
	 * because /w2/x does not start with /w/. A file equal to the base also fails.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private static void checkJobFile(File jobDir, String fileName) throws IOException {
		if (fileName != null && !isInside(jobDir, new File(jobDir, fileName))) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
	}
}
