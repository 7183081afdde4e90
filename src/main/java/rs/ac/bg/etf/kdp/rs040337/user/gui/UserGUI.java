/*
 * Main Swing window of the user application. The constructor creates User with this window, builds
 * the menus, the field grid and the status area, and starts with only Connect enabled. Menu
 * actions call User directly on the event thread. User reads the directory, the combo box, the
 * progress bar and the info line back through the getters. setConnected switches which menu items
 * are enabled after a connect or disconnect.
 */
package rs.ac.bg.etf.kdp.rs040337.user.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.user.User;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;

/**
 * Glavni prozor korisnicke aplikacije: podesavanja servera i direktorijuma, posao koji se salje,
 * lista ID-eva poslova i linija sa porukama.
 */
public class UserGUI extends JFrame {

	private static final long serialVersionUID = 2630957043153440312L;

	/**
	 * Created in the constructor and bound to this window for the whole window lifetime.
	 */
	private User user;

	private JMenu menuConnection = new JMenu("Connection");
	private JMenuItem menuItemConnect = new JMenuItem("Connect");
	private JMenuItem menuItemDisconnect = new JMenuItem("Disconnect");
	private JMenu menuJob = new JMenu("Job");
	private JMenuItem menuItemSend = new JMenuItem("Send");
	private JMenuItem menuItemReceive = new JMenuItem("Receive");
	private JMenuItem menuItemAbort = new JMenuItem("Abort");

	private JTextField serverHost;
	private JTextField serverPort;
	private JTextField directory;
	private JTextField command;
	private JTextField inMatrix;
	private JTextField data;
	private JTextField result;
	private JComboBox<String> comboBoxJobId = new JComboBox<String>();

	private JProgressBar progressBar = new JProgressBar();
	private JTextField infoLine = new JTextField();

	public UserGUI() {
		super("User");
		setSize(400, 350);
		// User is created before the fields exist. It reads them only later, from menu actions.
		user = new User(this);

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// The connection is closed before the frame is released.
				user.disconnect();
				dispose();
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		menuItemConnect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The port text must be a decimal integer for parseInt. The menu state changes
				// only when the connection succeeds.
				if (user.connect(serverHost.getText(), Integer.parseInt(serverPort.getText()))) {
					setConnected(true);
					infoLine.setText("Connected");
				} else {
					infoLine.setText("Error: Connection to server failed.");
				}
			}
		});
		menuItemDisconnect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				disconnect();
			}
		});
		menuItemSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new CommandInfo is built from the current field texts on every Send, so edits
				// made between sends take effect. Empty fields become empty strings.
				CommandInfo commandInfo = new CommandInfo();
				commandInfo.setCommand(command.getText());
				commandInfo.setInMatrix(inMatrix.getText());
				commandInfo.setData(data.getText());
				commandInfo.setResult(result.getText());
				user.send(commandInfo);
			}
		});
		menuItemReceive.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				user.receive();
			}
		});
		menuItemAbort.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				user.abort();
			}
		});

		JMenuBar menuBar = new JMenuBar();
		menuConnection.add(menuItemConnect);
		menuConnection.add(menuItemDisconnect);
		menuBar.add(menuConnection);
		menuJob.add(menuItemSend);
		menuJob.add(menuItemReceive);
		menuJob.add(menuItemAbort);
		menuBar.add(menuJob);
		// The menu bar is placed in the panel's north region rather than set as the frame's menu
		// bar.
		panel.add(menuBar, BorderLayout.NORTH);

		JPanel panelFields = new JPanel();
		// There are 8 rows: the seven addField rows plus the jobId row, each with a label and a
		// component.
		panelFields.setLayout(new GridLayout(8, 2));
		serverHost = addField(panelFields, "serverHost", DefaultValues.HOST);
		serverPort = addField(panelFields, "serverPort", String.valueOf(DefaultValues.CENTRAL_SERVER_USER_PORT));
		directory = addField(panelFields, "user directory", DefaultValues.USER_FOLDER);
		command = addField(panelFields, "command", "");
		inMatrix = addField(panelFields, "inMatrix file", "");
		data = addField(panelFields, "data file", "");
		result = addField(panelFields, "result file", "");
		panelFields.add(new JLabel("jobId"));
		panelFields.add(comboBoxJobId);
		panel.add(panelFields, BorderLayout.CENTER);

		// The info line is read-only; it only shows status text.
		infoLine.setEditable(false);
		JPanel panelSouth = new JPanel();
		// There are two rows: the progress bar above the info line.
		panelSouth.setLayout(new GridLayout(2, 1));
		panelSouth.add(progressBar);
		panelSouth.add(infoLine);
		panel.add(panelSouth, BorderLayout.SOUTH);

		add(panel);
		// The window starts disconnected, with only Connect enabled.
		setConnected(false);
	}

	public static void main(String[] args) {
		new UserGUI().setVisible(true);
	}

	/**
	 * Polje sa natpisom; ime polja je natpis.
	 */
	private JTextField addField(JPanel panel, String name, String text) {
		JTextField field = new JTextField(text);
		// The component name is set to the label text, so the field can be found by that name.
		field.setName(name);
		panel.add(new JLabel(name));
		panel.add(field);
		return field;
	}

	/**
	 * Connect and Disconnect are always in opposite states, and the job items are enabled only
	 * while connected.
	 */
	private void setConnected(boolean connected) {
		menuItemConnect.setEnabled(!connected);
		menuItemDisconnect.setEnabled(connected);
		if (connected) enableCommunicate();
		else disableCommunicate();
	}

	/**
	 * Zatvara vezu i vraca prozor u stanje bez veze.
	 */
	public void disconnect() {
		// User.disconnect does nothing when there is no connection, so this method is safe to call
		// repeatedly.
		user.disconnect();
		setConnected(false);
		infoLine.setText("Disconnected");
	}

	public void enableCommunicate() {
		menuItemSend.setEnabled(true);
		menuItemReceive.setEnabled(true);
		menuItemAbort.setEnabled(true);
	}

	public void disableCommunicate() {
		menuItemSend.setEnabled(false);
		menuItemReceive.setEnabled(false);
		menuItemAbort.setEnabled(false);
	}

	/**
	 * The directory is read at each call, so a changed directory takes effect on the next load or
	 * save.
	 */
	public String getDirectory() {
		return directory.getText();
	}

	public JComboBox<String> getComboBoxJobId() {
		return comboBoxJobId;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public JTextField getInfoLine() {
		return infoLine;
	}
}
