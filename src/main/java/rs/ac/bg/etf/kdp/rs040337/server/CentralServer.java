/*
 * Coordinates users, workstations and jobs. Two Server instances accept user and workstation
 * connections; each connection gets its own TServer thread and a fresh protocol object.
 * ProceedJobClient dispatches queued jobs to free workstations, and a ping thread contacts every
 * workstation periodically. The four lists are guarded by this object's monitor. Each change to a
 * job or workstation list recomputes every workstation's canAcceptNewJob flag under that lock.
 * Network calls are made outside the lock, on snapshot copies.
 */
package rs.ac.bg.etf.kdp.rs040337.server;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import rs.ac.bg.etf.kdp.rs040337.core.Client;
import rs.ac.bg.etf.kdp.rs040337.core.Server;
import rs.ac.bg.etf.kdp.rs040337.core.TServer;
import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.JobInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.AddNewHostProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.PingRequestProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.RemoveHostProtocol;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.ServerUserProtokol;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.ServerWorkstationProtokol;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Centralni server: prima poslove korisnika, cuva ih u skladistu i rasporedjuje ih na prijavljene radne stanice.
 * Liste menjaju mnoge niti, pa se svaka promena i citanje rade pod bravom servera, a geteri vracaju kopije.
 */
public class CentralServer implements Runnable {

	/**
	 * Directory that is created on start and scanned for unfinished jobs.
	 */
	private String storage;
	private Server userServer;
	private Server workstationServer;
	private ProceedJobClient proceedJobClient;
	private Thread pingThread;

	/**
	 * Communicators are only collected here. On stop they are all closed.
	 */
	private List<Communicator> communicatorList = new ArrayList<>();
	private List<WorkstationInfo> workstationInfoList = new ArrayList<>();
	/**
	 * Scheduled and running jobs both count toward a workstation's capacity.
	 */
	private List<JobInfo> jobInfoListScheduled = new ArrayList<>();
	private List<JobInfo> jobInfoListRunning = new ArrayList<>();

	public CentralServer(String storage, int userPort, int workstationPort) {
		this.storage = storage;
		userServer = new Server(this, "ServerUser", userPort) {
			@Override
			public void proceedRequest(Socket client) {
				// Each connection gets a new protocol instance on its own thread, so the accept
				// loop is not held up by a conversation.
				new TServer("ServerUser", client, ID++, new ServerUserProtokol(CentralServer.this)).start();
			}
		};
		workstationServer = new Server(this, "ServerWorkstation", workstationPort) {
			@Override
			public void proceedRequest(Socket client) {
				new TServer("ServerWorkstation", client, ID++, new ServerWorkstationProtokol(CentralServer.this)).start();
			}
		};
		proceedJobClient = new ProceedJobClient(this);
	}

	public static void main(String[] args) throws IOException {
		// The first argument, if present, overrides the default storage folder.
		new CentralServer(args.length > 0 ? args[0] : DefaultValues.SERVER_FOLDER,
				DefaultValues.CENTRAL_SERVER_USER_PORT, DefaultValues.CENTRAL_SERVER_WS_PORT).start();
	}

	public void start() throws IOException {
		Logger.info(this, "start START :: storage=" + storage);
		// The folder is created before it is scanned for jobs left from an earlier run.
		new File(storage).mkdirs();
		// poslovi koje je prethodno pokretanje ostavilo nezavrsene
		for (String jobId : FileUtil.initReadyJobListFromFiles(storage)) {
			// Jobs are queued before the dispatcher and servers start, so they are picked up as
			// soon as a workstation registers.
			proceedJobClient.addNewJob(jobId);
		}
		proceedJobClient.start();
		userServer.start();
		workstationServer.start();
		pingThread = new Thread(this, "Ping");
		pingThread.start();
		Logger.info(this, "start END");
	}

	public void stop() {
		Logger.info(this, "stop START");
		userServer.stop();
		workstationServer.stop();
		proceedJobClient.stop();
		pingThread.interrupt();
		// A copy is iterated, so closing sockets does not hold the server lock.
		for (Communicator c : getCommunicatorList()) {
			c.close();
		}
		Logger.info(this, "stop END");
	}

	/**
	 * Svakih DefaultValues.TIME sekundi pinguje svaku prijavljenu radnu stanicu.
	 */
	@Override
	public void run() {
		try {
			while (true) {
				// The thread sleeps first, so the first ping happens TIME seconds after start.
				// stop's interrupt ends the loop while it sleeps.
				Thread.sleep(DefaultValues.TIME * 1000L);
				for (WorkstationInfo workstationInfo : getWorkstationInfoList()) {
					// The result is ignored; a workstation that cannot be reached is not removed
					// here.
					talkToWorkstation(workstationInfo, new PingRequestProtocol(null));
				}
			}
		} catch (InterruptedException e) {
			Logger.info(this, "ping stopped");
		}
	}

	/**
	 * Povezuje se na server radne stanice, izvrsava protokol i salje disconnect.
	 */
	public boolean talkToWorkstation(WorkstationInfo workstationInfo, OneCommunicatorProtocol protocol) {
		// Every call opens a new connection. It returns false only when connect fails, and the
		// conversation's own outcome is not reported.
		Client client = new Client(workstationInfo.getHost(), workstationInfo.getWorkstationPort());
		if (!client.connect()) return false;
		protocol.setCommunicator(client.getCommunicator());
		protocol.conversation();
		client.disconnect();
		return true;
	}

	public String getStorage() {
		return storage;
	}

	public ProceedJobClient getProceedJobClient() {
		return proceedJobClient;
	}

	public synchronized void addCommunicatorToList(Communicator c) {
		communicatorList.add(c);
	}

	private synchronized List<Communicator> getCommunicatorList() {
		return new ArrayList<>(communicatorList);
	}

	public void addWorkstation(WorkstationInfo info) {
		// The snapshot is taken before the add, so the new workstation is not told about itself.
		List<WorkstationInfo> others = getWorkstationInfoList();
		synchronized (this) {
			workstationInfoList.add(info);
			// The new entry gets its canAcceptNewJob flag computed against the current jobs.
			updateWorkstations();
		}
		for (WorkstationInfo other : others) {
			// Notifications run outside the lock because each one is a blocking network exchange.
			talkToWorkstation(other, new AddNewHostProtocol(info, null));
		}
		// A new workstation may be free, so the waiting dispatcher is woken to check.
		proceedJobClient.wakeUp();
	}

	public void removeWorkstation(WorkstationInfo info) {
		synchronized (this) {
			// Removal uses WorkstationInfo.equals, which compares host and workstation port, so an
			// equal but distinct object is removed too. The stations notified afterwards no longer
			// include the removed one.
			workstationInfoList.remove(info);
		}
		for (WorkstationInfo other : getWorkstationInfoList()) {
			talkToWorkstation(other, new RemoveHostProtocol(info, null));
		}
	}

	public synchronized List<WorkstationInfo> getWorkstationInfoList() {
		return new ArrayList<>(workstationInfoList);
	}

	public synchronized List<JobInfo> getJobInfoListRunning() {
		return new ArrayList<>(jobInfoListRunning);
	}

	/**
	 * For example, with maxJobNumber 2, one scheduled job and one running job whose main is this
	 * station give a count of 2, which is not below 2, so the station stops accepting jobs.
	 */
	public synchronized void addScheduledJobInfo(JobInfo jobInfo) {
		jobInfoListScheduled.add(jobInfo);
		updateWorkstations();
	}

	public void removeScheduledJobInfo(JobInfo jobInfo) {
		synchronized (this) {
			jobInfoListScheduled.remove(jobInfo);
			updateWorkstations();
		}
		// wakeUp is called after leaving this lock. The dispatcher holds its own lock while it
		// calls getFreeWorkstation, which takes this lock. Calling wakeUp inside this lock would
		// take the two locks in the opposite order.
		proceedJobClient.wakeUp();
	}

	public synchronized void addRunningJobInfo(JobInfo jobInfo) {
		jobInfoListRunning.add(jobInfo);
		updateWorkstations();
	}

	public void removeRunningJobInfo(JobInfo jobInfo) {
		synchronized (this) {
			jobInfoListRunning.remove(jobInfo);
			updateWorkstations();
		}
		proceedJobClient.wakeUp();
	}

	/**
	 * Prva prijavljena radna stanica koja moze da primi novi posao, ili null.
	 */
	public synchronized WorkstationInfo getFreeWorkstation() {
		// Stations are checked in registration order, so earlier stations are filled first.
		for (WorkstationInfo workstationInfo : workstationInfoList) {
			if (workstationInfo.isCanAcceptNewJob()) return workstationInfo;
		}
		return null;
	}

	/**
	 * Radna stanica moze da primi novi posao dok je na njoj zakazano ili se izvrsava manje poslova od maksimalnog broja.
	 */
	private void updateWorkstations() {
		// Callers already hold the lock, which keeps the two lists and the flags consistent.
		List<JobInfo> jobs = new ArrayList<>(jobInfoListScheduled);
		jobs.addAll(jobInfoListRunning);
		for (WorkstationInfo workstationInfo : workstationInfoList) {
			int jobNumber = 0;
			for (JobInfo jobInfo : jobs) {
				// Only a job's main workstation is counted; the other stations a job uses do not
				// affect capacity.
				if (workstationInfo.equals(jobInfo.getMain())) jobNumber++;
			}
			workstationInfo.setCanAcceptNewJob(jobNumber < workstationInfo.getMaxJobNumber());
		}
	}
}
