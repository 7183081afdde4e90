/*
 * Runs the central server, workstations and user windows together through Fixture and checks
 * whole-system behaviour. It covers a job going from user to workstation and back, and workstation
 * lists following registrations and stops. It also covers jobs left in storage being taken up
 * after the server starts, and a workstation limited to one job receiving the second job only
 * after the first ends.
 */
package rs.ac.bg.etf.kdp.rs040337;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

import rs.ac.bg.etf.kdp.rs040337.user.gui.UserGUI;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.workstation.gui.WorkstationGUI;

public class ServerTest {

	@Rule
	public Fixture f = new Fixture();

	@Test
	public void jobSentFromUserIsRunAndItsResultReceived() throws Exception {
		f.startServer();
		f.startWorkstation("ws", 3);
		UserGUI user = f.startUser();

		// With a = [[1, 2], [3, 4]] and b = (5, 11), x = (1, 2), since 1·1 + 2·2 = 5 and 3·1 + 4·2
		// = 11.
		String sent = f.send(user, "solve", "a.txt", "b.txt", "x.txt");
		assertTrue(sent, sent.matches("Job '.+' is sent\\."));
		String jobId = Fixture.jobId(sent);
		assertEquals(jobId, user.getComboBoxJobId().getSelectedItem());

		String line;
		// Receive is repeated while it reports a status; the first other line ends the loop and
		// must name the received file.
		while ((line = f.exchange(user, "Receive")).startsWith("Job have this status: ")) {
			assertTrue(line, line.matches("Job have this status: (Ready|Scheduled|Running|Done)"));
		}
		// The result is placed in a job_<id> folder inside the user folder.
		File result = new File(f.dir("user"), "job_" + jobId + File.separator + "x.txt");
		assertEquals("Job received to file: " + result.getPath(), line);
		assertEquals(Arrays.asList("1.0", "2.0"), Files.readAllLines(result.toPath()));
		assertEquals("Done", f.status(jobId));
		assertFalse(FileUtil.readFieldFromLogFile(f.storage(), jobId, "finish").isEmpty());
	}

	@Test
	public void workstationListFollowsRegistrationsAndStops() throws Exception {
		f.startServer();
		WorkstationGUI first = f.startWorkstation("ws1", 3);
		WorkstationGUI second = f.startWorkstation("ws2", 3);
		String firstName = f.server.getWorkstationInfoList().get(0).toString();
		String secondName = f.server.getWorkstationInfoList().get(1).toString();

		Fixture.waitFor(() -> first.getListWorkstationsVector().contains(secondName));
		// The second workstation's list holds exactly the first workstation, not itself.
		Fixture.waitFor(() -> second.getListWorkstationsVector().equals(Arrays.asList(firstName)));

		Fixture.click(second, "Stop");
		assertEquals("Stoped", second.getInfoLine().getText());
		// Its own list is empty right after Stop, while the first workstation's list empties
		// later, so that one is awaited.
		assertTrue(second.getListWorkstationsVector().isEmpty());
		Fixture.waitFor(() -> first.getListWorkstationsVector().isEmpty());

		// the ports are free again and the workstation registers anew
		Fixture.click(second, "Start");
		assertEquals("Started", second.getInfoLine().getText());
		Fixture.waitFor(() -> first.getListWorkstationsVector().contains(secondName));
	}

	@Test
	public void jobsLeftByEarlierRunAreTakenUpAfterStart() throws Exception {
		// Both jobs are written before the server starts and are marked Running in their logs.
		for (String id : new String[] { "left", "lost" }) {
			File job = f.dir("server/job_" + id);
			Fixture.write(job, "Command.txt", "command=getMatrixDeterminant\ninMatrix=a.txt\nresult=d.txt\n");
			Fixture.write(job, "a.txt", "1 2\n3 4\n");
			Fixture.write(job, "log.txt", "start=\nid=" + id + "\nworkstation=127.0.0.1\nfinish=\nstatus=Running\n");
		}
		// a folder stands where the server would store the result of "lost"
		f.dir("server/job_lost/d.txt");

		f.startServer();
		f.startWorkstation("ws", 3);
		Fixture.waitFor(() -> f.status("left").equals("Done") && f.status("lost").matches("Done|Failed"));
		File result = new File(f.storage(), "job_left" + File.separator + "d.txt");
		// The determinant of [[1, 2], [3, 4]] is 1·4 − 2·3 = −2.
		assertEquals(-2.0, Double.parseDouble(new String(Files.readAllBytes(result.toPath())).trim()), 1e-9);
		assertEquals("Failed", f.status("lost"));
		// the workstation stays in step with the server and takes the next job
		String next = Fixture.jobId(f.send(f.startUser(), "getMatrixDeterminant", "a.txt", "", "d.txt"));
		Fixture.waitFor(() -> f.status(next).equals("Done"));
	}

	@Test
	public void workstationWithMaxOneJobGetsTheSecondAfterTheFirstEnds() throws Exception {
		f.startServer();
		UserGUI user = f.startUser();
		StringBuilder matrix = new StringBuilder();
		for (int i = 0; i < 120; i++) {
			for (int j = 0; j < 120; j++) {
				// Each row has 120 on the diagonal and (7i + 3j) mod 10 elsewhere; for example,
				// row 1, column 0 gets 7.
				matrix.append(j > 0 ? " " : "").append(i == j ? 120 : (i * 7 + j * 3) % 10);
			}
			matrix.append('\n');
		}
		Fixture.write(f.dir("user"), "a.txt", matrix.toString());
		String first = Fixture.jobId(f.send(user, "getInverseMatrix", "a.txt", "", "i.txt"));
		String second = Fixture.jobId(f.send(user, "getInverseMatrix", "a.txt", "", "i.txt"));
		// Both jobs stay Ready because no workstation is registered yet.
		Fixture.waitFor(() -> f.status(second).equals("Ready"));

		f.startWorkstation("ws", 1);
		Fixture.waitFor(() -> f.status(second).equals("Done"));
		assertEquals("Done", f.status(first));
		// the second job reached the workstation only after the first one's result was stored
		File firstResult = new File(f.storage(), "job_" + first + File.separator + "i.txt");
		File secondCommand = new File(f.dir("ws"), "job_" + second + File.separator + "Command.txt");
		// Compared with >=, so equal timestamps on the first result and the second command still
		// pass.
		assertTrue(Files.getLastModifiedTime(secondCommand.toPath())
				.compareTo(Files.getLastModifiedTime(firstResult.toPath())) >= 0);
	}
}
