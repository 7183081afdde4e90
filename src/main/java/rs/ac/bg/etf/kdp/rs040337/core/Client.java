/*
 * Opens one socket connection to a host and port and wraps it in a Communicator. connect must
 * succeed before getCommunicator or disconnect are used. disconnect sends a "disconnect" message
 * and then closes the socket.
 */
package rs.ac.bg.etf.kdp.rs040337.core;

import java.io.IOException;
import java.net.Socket;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Klijent: jedna veza sa serverom.
 */
public class Client {

	/**
	 * Shared static counter that callers increment to number their threads. User does this with
	 * CID++.
	 */
	public static int CID = 0;
	protected Communicator communicator;
	private String host;
	private int port;

	public Client(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public boolean connect() {
		try {
			// If the socket or the Communicator constructor throws, the method returns false and
			// the communicator field keeps its previous value.
			communicator = new Communicator(new Socket(host, port));
			return true;
		} catch (IOException e) {
			Logger.error(this, "Can't connect to " + host + ":" + port + " :: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Poruka disconnect zavrsava petlju razgovora na drugoj strani.
	 */
	public void disconnect() {
		try {
			// The message is sent before the close. If the write fails, the error is logged and
			// the socket is still closed.
			communicator.writeMessage(new Message("disconnect"));
		} catch (IOException e) {
			Logger.error(this, e.getMessage());
		}
		communicator.close();
	}

	public Communicator getCommunicator() {
		return communicator;
	}
}
