/*
 * Accepts connections on the workstation's listening port and serves each on its own TServer
 * thread, which runs a WorkstationServerProtocol bound to the owning Workstation.
 */
package rs.ac.bg.etf.kdp.rs040337.workstation;

import java.net.Socket;

import rs.ac.bg.etf.kdp.rs040337.core.Server;
import rs.ac.bg.etf.kdp.rs040337.core.TServer;
import rs.ac.bg.etf.kdp.rs040337.workstation.protocol.WorkstationServerProtocol;

public class WorkstationServer extends Server {

	public WorkstationServer(Workstation workstation, int port) {
		super(workstation, "WorkstationServer", port);
	}

	@Override
	public void proceedRequest(Socket client) {
		new TServer("WorkstationServer", 
				client, ID++, new WorkstationServerProtocol((Workstation) getOwner())).start();
	}
		
}
