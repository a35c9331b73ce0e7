/*
 * Reports a rejected credential, with a message built from the configuration's host and port and
 * the cause's localized message; neither cause nor cfg may be null.
 */
package COM.elrolix.web.conn;

/**
 * The server did not accept the configuration's credential.
 */
public class AuthenticationFailureException extends ConnectionException {
	private static final long serialVersionUID = -1747238021950360411L;

	public AuthenticationFailureException(Throwable cause, AbstractServerConfig<?> cfg) {
		super("Authentication failed at " + cfg.getHost() + ":" + cfg.getPort() + ": " + cause.getLocalizedMessage(), cause);
	}
}
