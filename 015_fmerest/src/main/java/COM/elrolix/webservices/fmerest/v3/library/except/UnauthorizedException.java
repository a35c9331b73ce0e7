/*
 * Throwing this from a resource method makes JAX-RS answer with a 401 Unauthorized response that
 * has no entity body.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Signals an HTTP 401 (Unauthorized) response.
 */
public class UnauthorizedException extends WebApplicationException
{
	public UnauthorizedException()
	{
		super(Response.status(Response.Status.UNAUTHORIZED).build());
	}
}
