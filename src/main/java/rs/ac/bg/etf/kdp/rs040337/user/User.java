/*
 * User-side client. connect opens the Client, performs the "connect" handshake and reloads the
 * saved job IDs into the GUI combo box. send, receive and abort each start a TClient thread with a
 * new protocol, and all of them share the one Communicator. send stores the CommandInfo first so
 * the send protocol can read it through getCommandInfo. These three methods depend on a prior
 * successful connect.
 */
package rs.ac.bg.etf.kdp.rs040337.user;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import rs.ac.bg.etf.kdp.rs040337.core.Client;
import rs.ac.bg.etf.kdp.rs040337.core.TClient;
import rs.ac.bg.etf.kdp.rs040337.core.data.CommandInfo;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.user.gui.UserGUI;
import rs.ac.bg.etf.kdp.rs040337.user.protocol.UserAbortProtocol;
import rs.ac.bg.etf.kdp.rs040337.user.protocol.UserReceiveProtocol;
import rs.ac.bg.etf.kdp.rs040337.user.protocol.UserSendProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.DefaultValues;
import rs.ac.bg.etf.kdp.rs040337.util.FileUtil;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Korisnicka aplikacija: veza sa centralnim serverom i poslovi korisnika. Slanje, prijem i prekid posla
 * rade se svaki na svojoj TClient niti, da prozor ostane aktivan.
 */
public class User {

	private UserGUI userGUI;
	private Client client;
	private CommandInfo commandInfo;

	public User(UserGUI userGUI) {
		this.userGUI = userGUI;
	}

	/**
	 * Povezuje se na server i pravi prvu razmenu koju ServerUserProtokol ocekuje; ucitava sacuvane ID-eve poslova.
	 */
	public boolean connect(String host, int port) {
		Logger.info(this, "connect START :: " + host + ":" + port);
		Client newClient = new Client(host, port);
		// If the socket cannot be opened, false is returned and the current client is left
		// unchanged.
		if (!newClient.connect()) return false;
		try {
			newClient.getCommunicator().writeMessage(new Message("connect"));
			// The server's reply payload is cast to String and only logged.
			Logger.info(this, (String) newClient.getCommunicator().readMessage().getData());
		} catch (IOException e) {
			newClient.getCommunicator().close();
			return false;
		} catch (ClassNotFoundException e) {
			newClient.getCommunicator().close();
			return false;
		}
		// The field is replaced only after the handshake succeeds, so a failed attempt leaves the
		// old connection in place.
		client = newClient;
		// The combo box is cleared first so that reconnecting does not duplicate entries.
		userGUI.getComboBoxJobId().removeAllItems();
		for (String jobId : FileUtil.readStringList(new File(getDirectory(), DefaultValues.JOB_ID_LIST_FILE_NAME))) {
			userGUI.getComboBoxJobId().addItem(jobId);
		}
		Logger.info(this, "connect END");
		return true;
	}

	public void disconnect() {
		// The null check lets the window close without a connection, and a second disconnect call
		// does nothing.
		if (client != null) {
			client.disconnect();
			client = null;
		}
	}

	public void send(CommandInfo commandInfo) {
		// The command is stored before the thread starts, so the protocol sees this command.
		this.commandInfo = commandInfo;
		new TClient("UserSend", Client.CID++, new UserSendProtocol(this, client.getCommunicator())).start();
	}

	public void receive() {
		new TClient("UserReceive", Client.CID++, new UserReceiveProtocol(this, client.getCommunicator())).start();
	}

	public void abort() {
		new TClient("UserAbort", Client.CID++, new UserAbortProtocol(this, client.getCommunicator())).start();
	}

	/**
	 * Dodaje ID u listu i cuva sve ID-eve u direktorijumu korisnika.
	 */
	public void addJobIdToList(String jobId) {
		JComboBox<String> comboBox = userGUI.getComboBoxJobId();
		// Duplicates are not checked. The whole combo box contents are written back to the file
		// each time.
		comboBox.addItem(jobId);
		List<String> jobIdList = new ArrayList<String>();
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			jobIdList.add(comboBox.getItemAt(i));
		}
		FileUtil.saveStringListToFile(getDirectory(), DefaultValues.JOB_ID_LIST_FILE_NAME, jobIdList);
	}

	public UserGUI getUserGUI() {
		return userGUI;
	}

	public String getDirectory() {
		return userGUI.getDirectory();
	}

	public CommandInfo getCommandInfo() {
		return commandInfo;
	}

	public String getCommandFileName() {
		return DefaultValues.COMMAND_FILE_NAME;
	}
}
