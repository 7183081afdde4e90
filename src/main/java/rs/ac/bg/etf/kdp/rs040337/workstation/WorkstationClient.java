/*
 * Runs the workstation's link to the central server on its own thread. start creates and starts
 * that thread. run connects, tells the Workstation the outcome by setting its started flag and
 * calling notify under its monitor, then sets up the Connector, registers, adds every known
 * workstation as a host and blocks until stop clears the thread field and interrupts it. register,
 * result and failed each run one protocol on a new TClient thread with the shared communicator and
 * join it, so the caller waits until that exchange ends. When run leaves, it disconnects the
 * Connector and then the server connection.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.rs040337.core.Client;
import rs.ac.bg.etf.kdp.rs040337.core.TClient;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.protocol.RegisterProtocol;
import rs.ac.bg.etf.kdp.rs040337.workstation.protocol.ReturnFailedProtocol;
import rs.ac.bg.etf.kdp.rs040337.workstation.protocol.ReturnResultProtocol;

public class WorkstationClient extends Client implements Runnable {

	/**
	 * owner workstation
	 */
	private Workstation workstation;

	/**
	 * thread
	 */
	private Thread thread;
	
	/**
	 * Constructor
	 * @param workstation
	 */
	public WorkstationClient(Workstation workstation) {
		super(workstation.getServerHost(), workstation.getServerPort());
		this.workstation = workstation;
	}

	/**
	 * start client thread
	 */
	public void start() {
		Logger.info(this, "start WorkstationClient START");
		// A second start call does nothing while a thread is already set.
		if (thread == null) {
			// Start thread WorkstationClient
			thread = new Thread(this, "WorkstationClient");
			thread.start();
		}
		Logger.info(this, "start WorkstationClient END");
	};

	/**
	 * stop client thread
	 */
	public void stop() {
		Logger.info(this, "stop WorkstationClient START");
		// Precondition: start has run and stop has not been called since, so thread is set.
		// Clearing the field before interrupting makes the keep-alive loop in run see thread !=
		// myThread and leave.
		Thread stopThread = thread; 
		thread = null;
		stopThread.interrupt();
		Logger.info(this, "stop WorkstationClient END");
	};
	
	/**
	 * register workstation e_register (I)
	 * @throws InterruptedException
	 */
	public void register() throws InterruptedException {
		Logger.info(this, "workstation register START");
		// CID++ takes the next counter value for this TClient. join blocks the caller until the
		// registration exchange finishes.
		TClient tc = new TClient("Register", CID++, 
				new RegisterProtocol(workstation, communicator));
		tc.start();
		tc.join();
		Logger.info(this, "workstation register END");
	}

	/**
	 * return result e_result (II)
	 * @param jobId
	 * @throws InterruptedException
	 */
	public void result(String jobId, String resultFileName) throws InterruptedException {
		Logger.info(this, "workstation result START");
		// Same pattern as register. The job id and result file name go to ReturnResultProtocol,
		// and the caller waits for the exchange to end.
		TClient tc = new TClient("ReturnResult", CID++, 
				new ReturnResultProtocol(workstation, jobId, resultFileName, communicator));
		tc.start();
		tc.join();
		Logger.info(this, "workstation result END");
	}

	/**
	 * return failed e_failed (III)
	 * @param jobId
	 * @throws InterruptedException
	 */
	public void failed(String jobId) throws InterruptedException {
		Logger.info(this, "workstation failed START");
		TClient tc = new TClient("ReturnFailed", CID++, 
				new ReturnFailedProtocol(workstation, jobId, communicator));
		tc.start();
		tc.join();
		Logger.info(this, "workstation failed END");
	}

	@Override
	public void run() {
		
		// connect to server
		if (connect()) {

			// workstation started
			synchronized(workstation) {
				// The notify wakes a thread waiting on the workstation monitor for the outcome of
				// connect, and the started flag tells it which outcome it was.
				workstation.setStarted(true);
				workstation.notify();
			}
			
			// connector configuration
			Connector connector = workstation.getConnector();
			try {
				Thread myThread = Thread.currentThread();
				
				// connector initialization
				connector.setPort(workstation.getConnectorPort());
				connector.setCharacteristics(200);
				connector.connect();
				
				// register workstation on server
				register();
				
				// add hosts to connector
				for(WorkstationInfo workstationInfo : workstation.getWorkstations()) {
					connector.addHost(workstationInfo.getHost(), workstationInfo.getConnectorPort());
				}
				Logger.info(this, "Connected host list: " + 
						connector.getConnecttedHostList());
				Logger.info(this, "Connector: " +	connector);
				
				// keepAlive
				while(thread == myThread) {
					synchronized(myThread) {
						myThread.wait();
					}
				} 

				
			} catch (InterruptedException e) {
				Logger.error(this, "Error in run: InterruptedException");
			} catch (NullPointerException e) {
				Logger.error(this, "Error in run: connector is null, library is not implemented - " + 
						e.getMessage());
				e.printStackTrace();
			}

			// disconnect connector
			if (connector != null && connector.isConnected()) {
				connector.disconnect();
			}

			// disconnect from server
			disconnect();

		} else {
			// On a failed connect the flag is set to false and the waiting thread is still woken,
			// so it does not wait forever.
			synchronized(workstation) {
				workstation.setStarted(false);
				workstation.notify();
			}
			
		}
	}

}
