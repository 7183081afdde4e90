/*
 * Checked exception with no fields of its own; only its type carries meaning.
 */
package rs.ac.bg.etf.kdp.rs040337.util.exception;

public class NotRegularDataException extends Exception {

	private static final long serialVersionUID = 1L;
}
