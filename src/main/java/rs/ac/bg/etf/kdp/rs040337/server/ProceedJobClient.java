package rs.ac.bg.etf.kdp.rs040337.server;

import java.util.LinkedList;

import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.server.protocol.ProceedJobProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Red poslova spremnih za izvrsavanje: najstariji posao ide prvoj radnoj stanici koja moze da ga primi.
 * Nit ceka dok nema posla ili slobodne radne stanice.
 */
public class ProceedJobClient implements Runnable {

	private CentralServer centralServer;
	private LinkedList<String> jobIdList = new LinkedList<>();
	private Thread thread;

	public ProceedJobClient(CentralServer centralServer) {
		this.centralServer = centralServer;
	}

	public void start() {
		thread = new Thread(this, "ProceedJobClient");
		thread.start();
	}

	public void stop() {
		Thread stopThread = thread;
		thread = null;
		stopThread.interrupt();
	}

	public synchronized void addNewJob(String jobId) {
		jobIdList.add(jobId);
		notifyAll();
	}

	public synchronized void removeJob(String jobId) {
		jobIdList.remove(jobId);
	}

	/**
	 * Radna stanica se prijavila ili se oslobodilo mesto za posao.
	 */
	public synchronized void wakeUp() {
		notifyAll();
	}

	@Override
	public void run() {
		try {
			while (thread == Thread.currentThread()) {
				String jobId;
				WorkstationInfo workstationInfo;
				synchronized (this) {
					while (jobIdList.isEmpty() || (workstationInfo = centralServer.getFreeWorkstation()) == null) {
						wait();
					}
					jobId = jobIdList.removeFirst();
				}
				Logger.info(this, "jobId=" + jobId + " -> " + workstationInfo);
				// neuspelo dodeljivanje vraca posao u red (protokol to radi sam)
				if (!centralServer.talkToWorkstation(workstationInfo, new ProceedJobProtocol(centralServer, jobId, workstationInfo))) {
					addNewJob(jobId);
				}
			}
		} catch (InterruptedException e) {
			Logger.info(this, "ProceedJobClient stopped");
		}
	}
}
