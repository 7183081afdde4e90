/*
 * Per-connection server thread. It wraps the accepted socket in a Communicator, hands it to the
 * protocol, runs the conversation and then closes the socket. An IOException from any of these
 * steps is only logged.
 */
package rs.ac.bg.etf.kdp.rs040337.core;

import java.io.IOException;
import java.net.Socket;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Serverska nit: protokolu daje komunikator na prihvacenom soketu i izvrsava razgovor.
 */
public class TServer extends Thread {

	private Socket client;
	private OneCommunicatorProtocol p;

	public TServer(String name, Socket client, int id, OneCommunicatorProtocol p) {
		super(name + "-" + id);
		this.client = client;
		this.p = p;
	}

	@Override
	public void run() {
		try {
			// The Communicator is built on this thread, not the accept thread, because its
			// constructor waits for the peer's stream header.
			p.setCommunicator(new Communicator(client));
			p.conversation();
			client.close();
		} catch (IOException e) {
			Logger.error(this, e.getMessage());
		}
	}
}
