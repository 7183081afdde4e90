/*
 * Serializable chunk of a file transfer. The buffer has a fixed size, length is stored apart from
 * it, and endFlag marks the final chunk.
 */
package rs.ac.bg.etf.kdp.rs040337.core.data;

import java.io.Serializable;

/**
 * Jedan paket fajla koji se salje; endFlag oznacava poslednji paket.
 */
public class DataPackage implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] buffer;
	private int length;
	private boolean endFlag;

	/**
	 * The no-argument constructor allocates 5000 bytes.
	 */
	public DataPackage() {
		this(5000);
	}

	public DataPackage(int size) {
		buffer = new byte[size];
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isEndFlag() {
		return endFlag;
	}

	public void setEndFlag(boolean endFlag) {
		this.endFlag = endFlag;
	}
}
