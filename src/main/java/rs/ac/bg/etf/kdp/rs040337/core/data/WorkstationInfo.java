package rs.ac.bg.etf.kdp.rs040337.core.data;

import java.io.Serializable;

/**
 * Zapis o radnoj stanici: adresa, port servera radne stanice, port konektora i maksimalni broj poslova.
 * Dve radne stanice su iste kada imaju istu adresu i isti port servera.
 */
public class WorkstationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String host;
	private int workstationPort;
	private int connectorPort;
	private int maxJobNumber;

	/**
	 * Centralni server ovo odrzava: manje poslova je zakazano ili se izvrsava na radnoj stanici od maksimalnog broja.
	 */
	private boolean canAcceptNewJob = true;

	public WorkstationInfo(String host, int workstationPort, int connectorPort, int maxJobNumber) {
		this.host = host;
		this.workstationPort = workstationPort;
		this.connectorPort = connectorPort;
		this.maxJobNumber = maxJobNumber;
	}

	public String getHost() {
		return host;
	}

	public String getIPaddress() {
		return host;
	}

	public int getWorkstationPort() {
		return workstationPort;
	}

	public int getConnectorPort() {
		return connectorPort;
	}

	public int getMaxJobNumber() {
		return maxJobNumber;
	}

	public boolean isCanAcceptNewJob() {
		return canAcceptNewJob;
	}

	public void setCanAcceptNewJob(boolean canAcceptNewJob) {
		this.canAcceptNewJob = canAcceptNewJob;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WorkstationInfo)) return false;
		WorkstationInfo other = (WorkstationInfo) obj;
		return host.equals(other.host) && workstationPort == other.workstationPort;
	}

	@Override
	public int hashCode() {
		return host.hashCode() * 31 + workstationPort;
	}

	@Override
	public String toString() {
		return host + ":" + workstationPort;
	}
}
