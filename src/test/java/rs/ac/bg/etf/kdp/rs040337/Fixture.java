/*
 * Provides a JUnit rule that gives each test a temporary folder and two free loopback ports: one
 * for user connections and one for workstation connections to the CentralServer. It drives the
 * Swing windows by finding buttons by their text and fields by their component name. Every window
 * it opens is recorded in frames. After the test, it stops the workstation or disconnects the user
 * behind each window, disposes it, stops the server if one was started and deletes the folder. The
 * waiting helpers poll a condition every 20 ms and fail after 20 seconds.
 */
package rs.ac.bg.etf.kdp.rs040337;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import rs.ac.bg.etf.kdp.rs040337.server.CentralServer;
import rs.ac.bg.etf.kdp.rs040337.user.gui.UserGUI;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.workstation.gui.WorkstationGUI;

/**
 * Starts the programs on loopback in a temporary folder and ends them all after the test.
 */
public class Fixture extends ExternalResource {

	public final TemporaryFolder tmp = new TemporaryFolder();
	public int userPort;
	public int wsPort;
	public CentralServer server;
	private final List<JFrame> frames = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		tmp.create();
		userPort = freePort();
		wsPort = freePort();
	}

	@Override
	protected void after() {
		// Windows are closed in the order they were opened; the server is stopped only after all
		// of them.
		for (JFrame frame : frames) {
			if (frame instanceof WorkstationGUI) ((WorkstationGUI) frame).getWorkstation().stop();
			if (frame instanceof UserGUI) ((UserGUI) frame).disconnect();
			frame.dispose();
		}
		if (server != null) server.stop();
		tmp.delete();
	}

	/**
	 * Port 0 lets the system pick an unused port. The socket is closed on return, so the caller
	 * can bind that port.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Repeated calls with one name give the same folder and keep its contents.
	 */
	public File dir(String name) {
		File dir = new File(tmp.getRoot(), name);
		dir.mkdirs();
		return dir;
	}

	public static void write(File dir, String name, String content) throws IOException {
		Files.write(new File(dir, name).toPath(), content.getBytes());
	}

	public String storage() {
		return dir("server").getPath();
	}

	public String status(String jobId) {
		return FileUtil.readFieldFromLogFile(storage(), jobId, "status");
	}

	public CentralServer startServer() throws IOException {
		server = new CentralServer(storage(), userPort, wsPort);
		server.start();
		return server;
	}

	public WorkstationGUI startWorkstation(String name, int maxJobNumber) throws IOException {
		WorkstationGUI gui = new WorkstationGUI();
		frames.add(gui);
		// The count is taken before Start, so the wait below ends only once the server has
		// registered this workstation.
		int registered = server.getWorkstationInfoList().size();
		gui.configureWorkstation(freePort(), freePort(), maxJobNumber, "127.0.0.1", wsPort, dir(name).getPath());
		click(gui, "Start");
		// Relies on the Start action finishing before doClick returns.
		assertEquals("Started", gui.getInfoLine().getText());
		waitFor(() -> server.getWorkstationInfoList().size() > registered);
		return gui;
	}

	/**
	 * Opens a connected user window; its folder holds a.txt (1 2 / 3 4) and b.txt (5 / 11).
	 */
	public UserGUI startUser() throws IOException {
		// Rewrites both files on every call, overwriting anything a test put there under these
		// names.
		write(dir("user"), "a.txt", "1 2\n3 4\n");
		write(dir("user"), "b.txt", "5\n11\n");
		UserGUI gui = new UserGUI();
		frames.add(gui);
		field(gui, "serverPort").setText(String.valueOf(userPort));
		field(gui, "user directory").setText(dir("user").getPath());
		click(gui, "Connect");
		assertEquals("Connected", gui.getInfoLine().getText());
		return gui;
	}

	/**
	 * Sends a job from the user window and returns the final info line.
	 */
	public String send(UserGUI gui, String command, String inMatrix, String data, String result) {
		field(gui, "command").setText(command);
		field(gui, "inMatrix file").setText(inMatrix);
		field(gui, "data file").setText(data);
		field(gui, "result file").setText(result);
		return exchange(gui, "Send");
	}

	/**
	 * Clicks Send, Receive or Abort and waits for the exchange to end.
	 */
	public String exchange(UserGUI gui, String item) {
		// Clearing the line first keeps a line left by an earlier exchange from ending the wait.
		gui.getInfoLine().setText("");
		click(gui, item);
		// Both conditions are needed: an interim line such as "Job have this status: Ready"
		// already matches the pattern, so the button must also be enabled again.
		waitFor(() -> gui.getInfoLine().getText().matches("Job .*|Error.*") && button(gui, item).isEnabled());
		return gui.getInfoLine().getText();
	}

	public static String jobId(String sentLine) {
		// For "Job 'abc' is sent." this returns abc. A line not of that form comes back unchanged.
		return sentLine.replaceAll("Job '(.*)' is sent\\.", "$1");
	}

	public static Component find(Container container, Predicate<Component> predicate) {
		// A JMenu keeps its items in its popup menu, so they are reached through getMenuComponents
		// rather than getComponents.
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component child : children) {
			// Depth-first: a matching component is returned before its children are searched, and
			// null comes back when nothing matches.
			Component found = predicate.test(child) ? child
					: child instanceof Container ? find((Container) child, predicate) : null;
			if (found != null) return found;
		}
		return null;
	}

	public static AbstractButton button(Container container, String text) {
		// Menus are excluded, so a menu whose title equals the text is not taken for the item.
		return (AbstractButton) find(container, c -> c instanceof AbstractButton && !(c instanceof JMenu)
				&& text.equals(((AbstractButton) c).getText()));
	}

	public static void click(Container container, String text) {
		AbstractButton button = button(container, text);
		waitFor(button::isEnabled);
		button.doClick();
	}

	public static JTextField field(Container container, String name) {
		return (JTextField) find(container, c -> name.equals(c.getName()));
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tested before the first sleep, so one that already holds returns at
		// once.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
