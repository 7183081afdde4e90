package rs.ac.bg.etf.kdp.rs040337.workstation;

import java.io.File;

import rs.ac.bg.etf.kdp.math.Connector;
import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.util.CommandEnum;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;
import rs.ac.bg.etf.kdp.rs040337.workstation.protocol.WorkstationServerProtocol;

/**
 * Nit koja izvrsava jedan posao na konektoru i vraca rezultat ili neuspeh centralnom serveru.
 */
public class Worker extends Thread {

	private Workstation workstation;
	private WorkstationServerProtocol protocol;
	private String jobId;

	public Worker(Workstation workstation, WorkstationServerProtocol protocol, String jobId) {
		super("Worker-" + jobId);
		this.workstation = workstation;
		this.protocol = protocol;
		this.jobId = jobId;
	}

	@Override
	public void run() {
		Logger.info(this, "worker START :: jobId=" + jobId);
		try {
			// brava workera se drzi dok se protokol budi, pa njegov notify ne moze da stigne pre wait
			synchronized (this) {
				synchronized (protocol) {
					protocol.setWorkstationInfoList(workstation.getWorkstations());
					protocol.notify();
				}
				// ceka da server oznaci posao kao Running
				wait();
			}
			String resultFileName = work();
			WorkstationClient workstationClient = workstation.getWorkstationClient();
			// poslovi koji se zavrse u isto vreme ne smeju da mesaju razgovore na jednoj vezi
			synchronized (workstationClient) {
				if (resultFileName != null) {
					workstationClient.result(jobId, resultFileName);
				} else {
					workstationClient.failed(jobId);
				}
			}
		} catch (InterruptedException e) {
			Logger.error(this, "worker interrupted :: jobId=" + jobId);
		}
		Logger.info(this, "worker END :: jobId=" + jobId);
	}

	/**
	 * Izvrsava komandu i cuva rezultat u folderu posla; vraca ime fajla rezultata ili null kada posao ne uspe.
	 */
	private String work() {
		String jobFolder = workstation.getDirectory() + File.separator + "job_" + jobId;
		try {
			CommandInfo commandInfo = FileUtil.readCommandFile(jobFolder, DefaultValues.COMMAND_FILE_NAME);
			double[][] matrix = FileUtil.readInMatrixFile(jobFolder, commandInfo.getInMatrix());
			Connector connector = workstation.getConnector();
			String result = commandInfo.getResult();
			switch (CommandEnum.valueOf(commandInfo.getCommand())) {
				case solve:
					FileUtil.saveDoubleListToFile(jobFolder, result,
							connector.solve(matrix, FileUtil.readDataFile(jobFolder, commandInfo.getData())));
					break;
				case calculate:
					FileUtil.saveDoubleListToFile(jobFolder, result,
							connector.calculate(matrix, FileUtil.readDataFile(jobFolder, commandInfo.getData())));
					break;
				case getLUDecomposition:
					FileUtil.saveDoubleMatrixToFile(jobFolder, result, connector.getLUDecomposition(matrix));
					break;
				case getEigenvalueDecomposition:
					FileUtil.saveDoubleMatrixToFile(jobFolder, result, connector.getEigenvalueDecomposition(matrix));
					break;
				case getInverseMatrix:
					FileUtil.saveDoubleMatrixToFile(jobFolder, result, connector.getInverseMatrix(matrix));
					break;
				case getMatrixDeterminant:
					FileUtil.saveDoubleToFile(jobFolder, result, connector.getMatrixDeterminant(matrix));
					break;
			}
			return result;
		} catch (Exception e) {
			Logger.error(this, "job failed :: jobId=" + jobId + " :: " + e);
			return null;
		}
	}
}
