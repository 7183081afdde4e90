/*
 * Thread named "name-id" that runs a protocol's conversation. The protocol must already hold its
 * communicator.
 */
package rs.ac.bg.etf.kdp.rs040337.core;

import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;

/**
 * Klijentska nit koja izvrsava razgovor protokola.
 */
public class TClient extends Thread {

	private OneCommunicatorProtocol p;

	public TClient(String name, int id, OneCommunicatorProtocol p) {
		super(name + "-" + id);
		this.p = p;
	}

	@Override
	public void run() {
		p.conversation();
	}
}
