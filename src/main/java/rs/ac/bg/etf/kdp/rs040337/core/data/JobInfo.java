package rs.ac.bg.etf.kdp.rs040337.core.data;

import java.util.List;

/**
 * Zapis o poslu na centralnom serveru: glavna radna stanica i radne stanice na kojima se posao izvrsava.
 * Dva zapisa su ista kada imaju isti ID posla.
 */
public class JobInfo {

	private String jobId;
	private WorkstationInfo main;
	private List<WorkstationInfo> workstations;

	public JobInfo(String jobId, WorkstationInfo main, List<WorkstationInfo> workstations) {
		this.jobId = jobId;
		this.main = main;
		this.workstations = workstations;
	}

	public String getJobId() {
		return jobId;
	}

	public WorkstationInfo getMain() {
		return main;
	}

	public void setWorkstations(List<WorkstationInfo> workstations) {
		this.workstations = workstations;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JobInfo && jobId.equals(((JobInfo) obj).jobId);
	}

	@Override
	public int hashCode() {
		return jobId.hashCode();
	}

	@Override
	public String toString() {
		return jobId + "@" + main + " " + workstations;
	}
}
