/*
 * Checked base for all connection failures; both sign-in failures extend it, and a connection's
 * disconnect and ping declare it.
 */
package COM.elrolix.web.conn;

/**
 * A connection that could not be made, used or closed.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 2879105126403914523L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
