/*
 * Serializable envelope for one payload. The payload must itself be serializable for
 * ObjectOutputStream to write it.
 */
package rs.ac.bg.etf.kdp.rs040337.core.data;

import java.io.Serializable;

/**
 * Poruka koja se salje preko komunikatora.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
	private Object data;

	public Message(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
