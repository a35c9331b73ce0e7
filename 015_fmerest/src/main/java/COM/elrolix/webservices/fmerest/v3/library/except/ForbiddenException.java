/*
 * Throwing this ends a JAX-RS request with a 403 Forbidden response that has no entity body.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Signals an HTTP 403 (Forbidden) response.
 */
public class ForbiddenException extends WebApplicationException
{
	public ForbiddenException()
	{
		super(Response.status(Response.Status.FORBIDDEN).build());
	}
}
