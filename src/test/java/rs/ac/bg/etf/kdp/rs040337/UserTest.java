/*
 * Checks the user window against a running server. Aborting succeeds only for a job still Ready,
 * job ids come back after reconnecting, and invalid sends show an error without dropping the
 * connection.
 */
package rs.ac.bg.etf.kdp.rs040337;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import rs.ac.bg.etf.kdp.rs040337.user.gui.UserGUI;

public class UserTest {

	@Rule
	public Fixture f = new Fixture();

	@Test
	public void abortStopsOnlyReadyJobsAndIdsSurviveRestart() throws Exception {
		f.startServer();
		UserGUI user = f.startUser();
		// Both jobs are sent before any workstation exists, so both are Ready when the first is
		// aborted.
		String ready = Fixture.jobId(f.send(user, "getMatrixDeterminant", "a.txt", "", "d.txt"));
		String done = Fixture.jobId(f.send(user, "getMatrixDeterminant", "a.txt", "", "d.txt"));

		user.getComboBoxJobId().setSelectedItem(ready);
		assertEquals("Job " + ready + " aborted", f.exchange(user, "Abort"));
		assertEquals("Aborted", f.status(ready));

		f.startWorkstation("ws", 3);
		Fixture.waitFor(() -> f.status(done).equals("Done"));
		user.getComboBoxJobId().setSelectedItem(done);
		// Once the job is Done, the abort is refused and the reply names the status.
		assertEquals("Job " + done + " not aborted, status is: Done", f.exchange(user, "Abort"));

		Fixture.click(user, "Disconnect");
		user.dispose();
		UserGUI restarted = f.startUser();
		// After reconnecting, the window lists both ids in send order, the aborted one included.
		assertEquals(2, restarted.getComboBoxJobId().getItemCount());
		assertEquals(ready, restarted.getComboBoxJobId().getItemAt(0));
		assertEquals(done, restarted.getComboBoxJobId().getItemAt(1));
	}

	@Test
	public void sendErrorsAreShownAndKeepTheConnection() throws Exception {
		f.startServer();
		UserGUI user = f.startUser();
		// n.txt is 3×2 rather than square, c.txt has three entries against a 2×2 matrix, and e.txt
		// is empty.
		Fixture.write(f.dir("user"), "n.txt", "1 2\n3 4\n5 6\n");
		Fixture.write(f.dir("user"), "c.txt", "5\n11\n7\n");
		Fixture.write(f.dir("user"), "e.txt", "");
		assertEquals("Error: wrong command.", f.send(user, "invert", "a.txt", "", "r.txt"));
		assertEquals("Error: wrong command or data file(s) not exists.", f.send(user, "getInverseMatrix", "none.txt", "", "r.txt"));
		assertEquals("Error: not regular data.", f.send(user, "getInverseMatrix", "n.txt", "", "r.txt"));
		assertEquals("Error: not regular data.", f.send(user, "solve", "a.txt", "c.txt", "r.txt"));
		// The errors above leave the user connected.
		assertTrue(Fixture.button(user, "Disconnect").isEnabled());
		// an empty file goes as one empty last packet
		assertTrue(f.send(user, "getMatrixDeterminant", "e.txt", "", "r.txt").endsWith("is sent."));
		assertTrue(f.send(user, "getInverseMatrix", "a.txt", "", "r.txt").endsWith("is sent."));
	}
}
