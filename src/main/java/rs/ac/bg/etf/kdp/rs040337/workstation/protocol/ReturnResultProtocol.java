/*
 * Sends a finished job's result file to the broker over one communicator. The command, job id and
 * file name go one per message, each followed by a reply that is only logged. The file is then
 * uploaded from the job's folder, and a final reply closes the exchange. Any I/O, class-loading or
 * file-transfer failure stops the workstation.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation.protocol;

import java.io.File;
import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.util.exception.FileUtilException;
import rs.ac.bg.etf.kdp.rs040337.workstation.Workstation;

/**
 * Radna stanica: protokol za vraćanje rezultata na broker (slanje fajla sa rezultatom).
 *
 */
public class ReturnResultProtocol extends OneCommunicatorProtocol {

	/**
	 * Radna stanica.
	 */
	private Workstation workstation;
	
	/**
	 * ID posla.
	 */
	private String jobId;
	
	/**
	 * Ime fajla rezultata.
	 */
	private String resultFileName;
	
	/**
	 * Konstruktor.
	 * 
	 * @param workstation radna stanica
	 * @param jobId ID posla
	 * @param resultFileName ime fajla rezultata
	 * @param c komunikator
	 */
	public ReturnResultProtocol(Workstation workstation, String jobId, String resultFileName, Communicator c) {
		this.workstation = workstation;
		this.jobId = jobId;
		this.resultFileName = resultFileName;
		this.c = c;
	}

	/* (non-Javadoc)
	 * @see rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol#conversation()
	 */
	@Override
	public void conversation() {
		try {
			Logger.info(this, "result protocol START");
			c.writeMessage(new Message("result"));
			String response = (String) c.readMessage().getData();
			Logger.info(this, response);
			c.writeMessage(new Message(jobId));
			response = (String) c.readMessage().getData();
			Logger.info(this, response);
			c.writeMessage(new Message(resultFileName));
			response = (String) c.readMessage().getData();
			Logger.info(this, response);
			
			// Rebuilds the folder layout that WorkstationServerProtocol uses when it receives a
			// job. For example, directory /w and job 7 give /w/job_7, so the result is read from
			// where the job's files were stored.
			String jobFolder = workstation.getDirectory() + File.separator + "job_" + jobId; 
			FileUtil.upload(null, c, jobFolder, resultFileName);
			
			// Waits for the broker's reply to the upload, which is logged before the exchange
			// ends.
			response = (String) c.readMessage().getData();
			Logger.info(this, response);
			Logger.info(this, "result protocol END");
		}
		catch (IOException e) {
			workstation.stop();
			e.printStackTrace();
		}
		catch (ClassNotFoundException e) {
			workstation.stop();
			e.printStackTrace();
		}
		catch (FileUtilException e) {
			workstation.stop();
			e.printStackTrace();
		}
	}
}
