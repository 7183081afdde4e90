/*
 * Plain holder for four strings read from the command file. Worker passes the command to
 * CommandEnum.valueOf, so it must match an enum constant name exactly. The other three are file
 * names inside the job folder.
 */
package rs.ac.bg.etf.kdp.rs040337.core.data;

/**
 * Sadrzaj fajla Command.txt: komanda, ulazna matrica, podaci i ime fajla rezultata.
 */
public class CommandInfo {

	private String command;
	private String inMatrix;
	private String data;
	private String result;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getInMatrix() {
		return inMatrix;
	}

	public void setInMatrix(String inMatrix) {
		this.inMatrix = inMatrix;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
