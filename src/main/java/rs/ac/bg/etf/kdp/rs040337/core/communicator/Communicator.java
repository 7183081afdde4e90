package rs.ac.bg.etf.kdp.rs040337.core.communicator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import rs.ac.bg.etf.kdp.rs040337.core.data.Message;

/**
 * Jedan soket sa objektnim tokovima za slanje i primanje poruka.
 */
public class Communicator {

	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public Communicator(Socket socket) throws IOException {
		this.socket = socket;
		// izlazni tok se pravi i prazni pre ulaznog, inace obe strane cekaju zaglavlje toka
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	public void writeMessage(Message message) throws IOException {
		out.writeObject(message);
		// reset da tok ne cuva sve poslate pakete
		out.reset();
		out.flush();
	}

	public Message readMessage() throws IOException, ClassNotFoundException {
		return (Message) in.readObject();
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adresa druge strane.
	 */
	public String getIpAddress() {
		return socket.getInetAddress().getHostAddress();
	}

	/**
	 * Adresa ove strane veze.
	 */
	public String getLocalAddress() {
		return socket.getLocalAddress().getHostAddress();
	}
}
