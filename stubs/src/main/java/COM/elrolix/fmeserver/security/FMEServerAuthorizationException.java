// Stands in for the core server's authorization failure (COM.elrolix.fmeserver.security.FMEServerAuthorizationException).
package COM.elrolix.fmeserver.security;

import COM.elrolix.fmeserver.api.FMEServerException;

/** An identity lacks a permission it asked to use. */
public class FMEServerAuthorizationException extends FMEServerException {
	private static final long serialVersionUID = 1L;

	public FMEServerAuthorizationException(String message) {
		super(FMEServerExceptionType.AUTHORIZATION, message);
	}
}
