/*
 * Base class for a conversation over a single Communicator. setCommunicator must be called before
 * conversation, as TServer and talkToWorkstation do.
 */
package rs.ac.bg.etf.kdp.rs040337.core.protocol;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;

/**
 * Protokol koji razgovara preko jednog komunikatora.
 */
public abstract class OneCommunicatorProtocol {

	protected Communicator c;

	public void setCommunicator(Communicator c) {
		this.c = c;
	}

	public abstract void conversation();
}
