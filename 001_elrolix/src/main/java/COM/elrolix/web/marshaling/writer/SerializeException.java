/*
 * A checked exception for a failed conversion to org.json form, with a message and, when one is
 * given, the cause.
 */
package COM.elrolix.web.marshaling.writer;

/**
 * Raised when an object cannot be turned into its marshaled (org.json) form.
 */
public class SerializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializeException(String message) {
		super(message);
	}

	public SerializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
