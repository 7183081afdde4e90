/*
 * Tests FileUtil on its own. A file sent with upload over a loopback socket must arrive unchanged
 * through download. A Command.txt must be parsed into a CommandInfo, and one whose first key is
 * not command rejected. Reading the job logs in a storage folder must return the unfinished jobs
 * and mark them Ready.
 */
package rs.ac.bg.etf.kdp.rs040337.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rs.ac.bg.etf.kdp.rs040337.Fixture;
import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.util.exception.NotRegularDataException;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileOfManyBlocksArrivesByteForByte() throws Exception {
		File from = tmp.newFolder("from");
		File to = tmp.newFolder("to");
		// Random bytes from a fixed seed make each run send the same 150123 bytes.
		byte[] content = new byte[5000 * 30 + 123];
		new Random(1).nextBytes(content);
		Files.write(new File(from, "m.txt").toPath(), content);
		try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The sender runs on its own thread because accept blocks until the client below
			// connects.
			Thread sender = new Thread(() -> {
				try {
					Communicator c = new Communicator(serverSocket.accept());
					FileUtil.upload(null, c, from.getPath(), "m.txt");
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			sender.start();
			Communicator c = new Communicator(new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort()));
			// Reads on this thread while the sender writes on its own; join waits for the sender
			// to finish.
			FileUtil.download(c, to.getPath(), "m.txt");
			c.close();
			sender.join();
		}
		assertArrayEquals(content, Files.readAllBytes(new File(to, "m.txt").toPath()));
	}

	@Test
	public void commandFileIsReadAndOneWithWrongFirstKeyRejected() throws Exception {
		File dir = tmp.getRoot();
		Fixture.write(dir, "Command.txt", "command=solve\ninMatrix=a.txt\ndata=b.txt\nresult=x.txt\n");
		CommandInfo info = FileUtil.readCommandFile(dir.getPath(), "Command.txt");
		assertEquals(Arrays.asList("solve", "a.txt", "b.txt", "x.txt"),
				Arrays.asList(info.getCommand(), info.getInMatrix(), info.getData(), info.getResult()));

		// The same lines, except that the first key is order instead of command.
		Fixture.write(dir, "Command.txt", "order=solve\ninMatrix=a.txt\ndata=b.txt\nresult=x.txt\n");
		try {
			FileUtil.readCommandFile(dir.getPath(), "Command.txt");
			fail();
		} catch (NotRegularDataException e) {
			// expected
		}
	}

	@Test
	public void unfinishedJobsAreReadyAgainAndEndedOnesLeftOut() throws Exception {
		String storage = tmp.getRoot().getPath();
		for (String status : new String[] { "Ready", "Scheduled", "Running", "Done", "Aborted" }) {
			// Each folder is job_<status> and its log uses the status as the id, so ids and
			// statuses can be compared directly.
			Fixture.write(tmp.newFolder("job_" + status), "log.txt", "start=\nid=" + status + "\nworkstation=\nfinish=\nstatus=" + status + "\n");
		}
		// Compared as sets, so the order of the returned ids does not matter.
		assertEquals(new HashSet<>(Arrays.asList("Ready", "Scheduled", "Running")),
				new HashSet<>(FileUtil.initReadyJobListFromFiles(storage)));
		// Jobs that were Scheduled or Running must now read Ready, while Done keeps its status.
		for (String jobId : new String[] { "Scheduled", "Running" }) {
			assertEquals("Ready", FileUtil.readFieldFromLogFile(storage, jobId, "status"));
		}
		assertEquals("Done", FileUtil.readFieldFromLogFile(storage, "Done", "status"));
	}
}
