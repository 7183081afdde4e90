/*
 * Checks whether the peer at the other end of the communicator answers. It sends "ping", reads one
 * reply and logs it as a string.
 */
package rs.ac.bg.etf.kdp.rs040337.server.protocol;

import java.io.IOException;

import rs.ac.bg.etf.kdp.rs040337.core.communicator.Communicator;
import rs.ac.bg.etf.kdp.rs040337.core.data.Message;
import rs.ac.bg.etf.kdp.rs040337.core.protocol.OneCommunicatorProtocol;
import rs.ac.bg.etf.kdp.rs040337.util.Logger;

public class PingRequestProtocol extends OneCommunicatorProtocol {

	public PingRequestProtocol(Communicator c) {
		this.c = c;
	}

	@Override
	public void conversation() {
		try {
			Logger.info(this, "ping protocol START");
			
			c.writeMessage(new Message("ping"));
			// The reply must carry a String, or the cast throws ClassCastException, which neither
			// catch clause handles.
			String alive = (String) c.readMessage().getData();
			Logger.info(this, alive);
			
			Logger.info(this, "ping protocol END");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

}
