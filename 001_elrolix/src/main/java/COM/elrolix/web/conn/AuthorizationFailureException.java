/*
 * Reports a user who signed in but may not connect, with a message naming the configuration's host
 * and port and the cause's localized message; cause and cfg must be non-null.
 */
package COM.elrolix.web.conn;

/**
 * The server accepted the configuration's credential but does not let its user connect.
 */
public class AuthorizationFailureException extends ConnectionException {
	private static final long serialVersionUID = 5507410474367932185L;

	public AuthorizationFailureException(Throwable cause, AbstractServerConfig<?> cfg) {
		super("Authorization failed at " + cfg.getHost() + ":" + cfg.getPort() + ": " + cause.getLocalizedMessage(), cause);
	}
}
