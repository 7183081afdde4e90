/*
 * Checks what a running workstation computes for each command, using a = [[1, 2], [3, 4]] and b =
 * (5, 11). It also checks that the workstation answers a ping sent straight to its workstation
 * port, and how its window validates parameters and handles the Configure dialog.
 */
package rs.ac.bg.etf.kdp.rs040337;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

import rs.ac.bg.etf.kdp.rs040337.core.Client;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.data.WorkstationInfo;
import rs.ac.bg.etf.kdp.rs040337.user.gui.UserGUI;
import rs.ac.bg.etf.kdp.rs040337.workstation.gui.WorkstationGUI;

public class WorkstationTest {

	@Rule
	public Fixture f = new Fixture();

	/**
	 * Reads a result file from the server's storage and flattens it into numbers, row after row,
	 * whatever the line breaks.
	 */
	private double[] numbers(String jobId, String name) throws Exception {
		File file = new File(f.storage(), "job_" + jobId + File.separator + name);
		return Arrays.stream(new String(Files.readAllBytes(file.toPath())).trim().split("\\s+"))
				.mapToDouble(Double::parseDouble).toArray();
	}

	@Test
	public void sixCommandsGiveTheirResultsAndSingularSolveFails() throws Exception {
		f.startServer();
		f.startWorkstation("ws", 3);
		UserGUI user = f.startUser();
		// s.txt has determinant 1·4 − 2·2 = 0, so solve has no unique answer and that job is
		// expected to fail.
		Fixture.write(f.dir("user"), "s.txt", "1 2\n2 4\n");
		String[] jobs = {
				Fixture.jobId(f.send(user, "solve", "a.txt", "b.txt", "r.txt")),
				Fixture.jobId(f.send(user, "calculate", "a.txt", "b.txt", "r.txt")),
				Fixture.jobId(f.send(user, "getLUDecomposition", "a.txt", "", "r.txt")),
				Fixture.jobId(f.send(user, "getEigenvalueDecomposition", "a.txt", "", "r.txt")),
				Fixture.jobId(f.send(user, "getInverseMatrix", "a.txt", "", "r.txt")),
				Fixture.jobId(f.send(user, "getMatrixDeterminant", "a.txt", "", "r.txt")),
				Fixture.jobId(f.send(user, "solve", "s.txt", "b.txt", "r.txt")) };
		for (String jobId : jobs) {
			Fixture.waitFor(() -> f.status(jobId).matches("Done|Failed"));
		}
		assertArrayEquals(new double[] { 1, 2 }, numbers(jobs[0], "r.txt"), 1e-9);
		// A·b = (1·5 + 2·11, 3·5 + 4·11) = (27, 59).
		assertArrayEquals(new double[] { 27, 59 }, numbers(jobs[1], "r.txt"), 1e-9);
		// With row pivoting, row (3 4) comes first. The multiplier is 1/3 and U's last entry is 2
		// − 4/3 = 2/3, stored together as [[3, 4], [1/3, 2/3]].
		assertArrayEquals(new double[] { 3, 4, 1.0 / 3, 2.0 / 3 }, numbers(jobs[2], "r.txt"), 1e-9);
		// Trace 5 and determinant −2 give eigenvalues (5 ± √33) / 2 on the diagonal of D.
		double root = Math.sqrt(33) / 2;
		assertArrayEquals(new double[] { 2.5 - root, 0, 0, 2.5 + root }, numbers(jobs[3], "r.txt"), 1e-9);
		// The inverse is −1/2 · [[4, −2], [−3, 1]].
		assertArrayEquals(new double[] { -2, 1, 1.5, -0.5 }, numbers(jobs[4], "r.txt"), 1e-9);
		assertArrayEquals(new double[] { -2 }, numbers(jobs[5], "r.txt"), 1e-9);
		assertEquals("Failed", f.status(jobs[6]));
	}

	@Test
	public void workstationAnswersPing() throws Exception {
		f.startServer();
		f.startWorkstation("ws", 3);
		WorkstationInfo info = f.server.getWorkstationInfoList().get(0);
		// Connects straight to the workstation port listed by the server, without going through
		// the server.
		Client client = new Client(info.getHost(), info.getWorkstationPort());
		assertTrue(client.connect());
		client.getCommunicator().writeMessage(new Message("ping"));
		assertTrue(((String) client.getCommunicator().readMessage().getData()).startsWith("I'm Alive "));
		client.disconnect();
	}

	@Test
	public void startRejectsWrongParametersAndConfigureStoresValues() throws Exception {
		WorkstationGUI gui = new WorkstationGUI();
		gui.setVisible(true);
		try {
			// Equal connector and workstation ports must be rejected.
			gui.configureWorkstation(5000, 5000, 3, "127.0.0.1", f.wsPort, f.dir("ws").getPath());
			Fixture.click(gui, "Start");
			assertTrue(gui.getInfoLine().getText().startsWith("Wrong parameter"));
			// A maximum of 0 jobs must be rejected.
			gui.configureWorkstation(5000, 5001, 0, "127.0.0.1", f.wsPort, f.dir("ws").getPath());
			Fixture.click(gui, "Start");
			assertTrue(gui.getInfoLine().getText().startsWith("Wrong parameter"));

			// no server: the workstation does not start
			gui.configureWorkstation(Fixture.freePort(), Fixture.freePort(), 2, "127.0.0.1", f.wsPort, f.dir("ws").getPath());
			Fixture.click(gui, "Start");
			assertEquals("Not Started", gui.getInfoLine().getText());

			Fixture.click(gui, "Configure");
			JDialog dialog = (JDialog) gui.getOwnedWindows()[0];
			// The server port field is found by its value, since it holds wsPort.
			JTextField port = (JTextField) Fixture.find(dialog, c -> c instanceof JTextField && String.valueOf(f.wsPort).equals(((JTextField) c).getText()));
			port.setText("x");
			try {
				// The exception from the OK action may reach this caller through doClick.
				Fixture.click(dialog, "OK");
			} catch (NumberFormatException e) {
				// the dialog stays open
			}
			assertTrue(dialog.isDisplayable());
			// The main window stays disabled while the dialog is open.
			assertFalse(gui.isEnabled());
			port.setText("4321");
			Fixture.click(dialog, "OK");
			assertFalse(dialog.isDisplayable());
			assertTrue(gui.isEnabled());
			assertEquals(Integer.valueOf(4321), gui.getServerPort());
		} finally {
			for (Window window : gui.getOwnedWindows()) window.dispose();
			gui.dispose();
		}
	}
}
