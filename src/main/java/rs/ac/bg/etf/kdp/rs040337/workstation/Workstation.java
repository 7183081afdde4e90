/*
 * Runs one workstation. start brings up a WorkstationServer on the workstation port, then a
 * WorkstationClient, and waits on this object's monitor until the client's outcome is recorded
 * through setStarted. The started flag and the lists of workstations, communicators and workers
 * are guarded by that monitor. The Connector and the GUI list are updated outside it.
 * addWorkstation and removeWorkstation keep the workstation list, the connector's hosts and the
 * GUI list in step. stop acts once per successful start: it closes client and server, then closes
 * every registered communicator and interrupts every worker.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.gui.WorkstationGUI;

/**
 * Radna stanica: server koji prima zahteve centralnog servera, klijent prijavljen na centralni server,
 * konektor za matricne operacije i lista ostalih radnih stanica.
 */
public class Workstation {

	private WorkstationGUI workstationGUI;

	private Integer connectorPort;
	private Integer workstationPort;
	private Integer maxJobNumber;
	private String serverHost;
	private Integer serverPort;
	private String directory;

	/**
	 * Guarded by this object's monitor, and read or written only inside synchronized code.
	 */
	private boolean started;
	/**
	 * Created once and kept across stop and start. addWorkstation and removeWorkstation add and
	 * remove its hosts as host and connector-port pairs.
	 */
	private Connector connector = new Connector();
	private WorkstationServer workstationServer;
	private WorkstationClient workstationClient;

	private List<WorkstationInfo> workstations = new ArrayList<>();
	private List<Communicator> communicatorList = new ArrayList<>();
	private List<Worker> workerList = new ArrayList<>();

	public Workstation(WorkstationGUI workstationGUI, Integer connectorPort, Integer workstationPort,
			Integer maxJobNumber, String serverHost, Integer serverPort, String directory) {
		this.workstationGUI = workstationGUI;
		configureWorkstation(connectorPort, workstationPort, maxJobNumber, serverHost, serverPort, directory);
	}

	/**
	 * Vraca da li radna stanica moze da se pokrene sa ovim vrednostima: ne dok je pokrenuta, ni kada
	 * radni direktorijum ne moze da se napravi.
	 */
	public synchronized boolean configureWorkstation(Integer connectorPort, Integer workstationPort,
			Integer maxJobNumber, String serverHost, Integer serverPort, String directory) {
		// While the workstation is running, the settings are locked: the caller gets false and no
		// field changes.
		if (started) return false;
		this.connectorPort = connectorPort;
		this.workstationPort = workstationPort;
		this.maxJobNumber = maxJobNumber;
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.directory = directory;
		// The values are stored even when this returns false. A null directory makes the File
		// constructor throw NullPointerException.
		return new File(directory).isDirectory() || new File(directory).mkdirs();
	}

	/**
	 * Prvo server radne stanice (centralni server se javlja cim se radna stanica prijavi), pa klijent.
	 */
	public void start() {
		Logger.info(this, "start START");
		workstationServer = new WorkstationServer(this, workstationPort);
		try {
			workstationServer.start();
			workstationClient = new WorkstationClient(this);
			// The client is started while this monitor is held. It cannot notify before wait
			// releases the monitor, so no wakeup is lost.
			synchronized (this) {
				workstationClient.start();
				// klijent javlja setStarted/notify kada se poveze ili ne uspe
				wait();
			}
		} catch (IOException e) {
			Logger.error(this, "WorkstationServer not started: " + e.getMessage());
			workstationServer = null;
		} catch (InterruptedException e) {
			Logger.error(this, "start interrupted");
		}
		// Reached after success, failure, an IOException or an interrupt. A server that came up
		// but whose client did not report success is stopped again.
		if (!isStarted() && workstationServer != null) {
			workstationServer.stop();
		}
		// Called whether or not the start succeeded.
		workstationGUI.start();
		Logger.info(this, "start END");
	}

	/**
	 * Drugi poziv ne radi nista.
	 */
	public void stop() {
		synchronized (this) {
			// Started is checked and cleared under one lock, so a second or concurrent call
			// returns at once.
			if (!started) return;
			started = false;
		}
		Logger.info(this, "stop START");
		workstationClient.stop();
		workstationServer.stop();
		List<Communicator> communicators;
		List<Worker> workers;
		// The lists are copied and cleared under the lock. The copies are closed and interrupted
		// after it is released, so this monitor is not held while closing.
		synchronized (this) {
			communicators = new ArrayList<>(communicatorList);
			workers = new ArrayList<>(workerList);
			communicatorList.clear();
			workerList.clear();
			workstations.clear();
		}
		for (Communicator c : communicators) {
			c.close();
		}
		for (Worker worker : workers) {
			worker.interrupt();
		}
		workstationGUI.getListWorkstationsVector().clear();
		workstationGUI.getListWorkstations().setListData(workstationGUI.getListWorkstationsVector());
		workstationGUI.stop();
		Logger.info(this, "stop END");
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Adresa na kojoj centralni server vidi ovu radnu stanicu: lokalna adresa veze sa njim.
	 */
	public String getWorkstationHost() {
		// Needs a started client; before start, workstationClient is null.
		return workstationClient.getCommunicator().getLocalAddress();
	}

	/**
	 * Only the workstation list changes under the lock. With addToConnector false, the entry is
	 * shown in the GUI but gets no connector host.
	 */
	public void addWorkstation(WorkstationInfo info, boolean addToConnector) {
		synchronized (this) {
			workstations.add(info);
		}
		if (addToConnector) {
			connector.addHost(info.getHost(), info.getConnectorPort());
		}
		workstationGUI.getListWorkstationsVector().add(info.toString());
		workstationGUI.getListWorkstations().setListData(workstationGUI.getListWorkstationsVector());
	}

	/**
	 * Removes the first equal entry from each list. Per the Connector code, removing a host that
	 * was never added leaves its list unchanged.
	 */
	public void removeWorkstation(WorkstationInfo info) {
		synchronized (this) {
			workstations.remove(info);
		}
		connector.removeHost(info.getHost(), info.getConnectorPort());
		workstationGUI.getListWorkstationsVector().remove(info.toString());
		workstationGUI.getListWorkstations().setListData(workstationGUI.getListWorkstationsVector());
	}

	/**
	 * Returns a copy, so callers can iterate while other threads add or remove entries.
	 */
	public synchronized List<WorkstationInfo> getWorkstations() {
		return new ArrayList<>(workstations);
	}

	public synchronized void addCommunicatorToList(Communicator c) {
		communicatorList.add(c);
	}

	public synchronized void addWorker(Worker worker) {
		workerList.add(worker);
	}

	public Connector getConnector() {
		return connector;
	}

	public WorkstationClient getWorkstationClient() {
		return workstationClient;
	}

	public String getServerHost() {
		return serverHost;
	}

	/**
	 * Unboxes the stored Integer, so a null given to configureWorkstation throws
	 * NullPointerException here.
	 */
	public int getServerPort() {
		return serverPort;
	}

	public int getConnectorPort() {
		return connectorPort;
	}

	public int getWorkstationPort() {
		return workstationPort;
	}

	public int getMaxJobNumber() {
		return maxJobNumber;
	}

	public String getDirectory() {
		return directory;
	}
}
