/*
 * Plain 401 Unauthorized response with no body and, unlike ChallengeException, no challenge
 * headers.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings ("serial")
public class UnauthorizedException extends WebApplicationException {
	public UnauthorizedException() {
		super(Response.status(Response.Status.UNAUTHORIZED).build());
	}
}
