/*
 * Runs an accept loop for one port. start binds the socket and starts a thread named after the
 * server; that thread runs run. run hands each accepted socket to the subclass's proceedRequest on
 * the accept thread itself, so an implementation should hand the work off quickly. stop closes the
 * socket, which makes the blocked accept throw and ends the loop. stop depends on an earlier
 * start, because serverSocket is set only there.
 */
package rs.ac.bg.etf.kdp.rs040337.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import rs.ac.bg.etf.kdp.rs040337.util.Logger;

/**
 * Nit koja prihvata zahteve na portu i svaki soket predaje proceedRequest.
 * Adresa na kojoj se osluskuje moze se zadati sistemskim svojstvom kdp.bindAddress, inace sve adrese.
 */
public abstract class Server implements Runnable {

	/**
	 * Counter that subclasses use to number the threads they create for each connection.
	 */
	protected int ID = 0;
	private Object owner;
	private String name;
	private int port;
	private ServerSocket serverSocket;

	public Server(Object owner, String name, int port) {
		this.owner = owner;
		this.name = name;
		this.port = port;
	}

	public Object getOwner() {
		return owner;
	}

	public void start() throws IOException {
		Logger.info(this, name + " start START :: port=" + port);
		String bindAddress = System.getProperty("kdp.bindAddress");
		serverSocket = new ServerSocket();
		// Reuse is set before bind so that a restart can bind a port still held in TIME_WAIT.
		serverSocket.setReuseAddress(true);
		// A null InetAddress binds to the wildcard address, so all interfaces are used unless
		// kdp.bindAddress is set.
		serverSocket.bind(new InetSocketAddress(bindAddress == null ? null : InetAddress.getByName(bindAddress), port));
		new Thread(this, name).start();
		Logger.info(this, name + " start END");
	}

	public void stop() {
		Logger.info(this, name + " stop START");
		try {
			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.info(this, name + " stop END");
	}

	@Override
	public void run() {
		try {
			while (true) {
				// accept blocks until a client connects. The next accept runs only after
				// proceedRequest returns.
				proceedRequest(serverSocket.accept());
			}
		} catch (IOException e) {
			// This is also the normal way out: stop closes the socket, and accept throws here.
			Logger.info(this, name + " closed :: " + e.getMessage());
		}
	}

	public abstract void proceedRequest(Socket client);
}
