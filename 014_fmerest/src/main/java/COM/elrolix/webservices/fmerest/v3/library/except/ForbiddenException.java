/*
 * 403 Forbidden exception carrying the message in a base response node.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class ForbiddenException extends WebApplicationException {

	public ForbiddenException(String sMessage) {
		this(new BaseResponseNode(sMessage));
	}
	
	/**
	 * Private, so callers can pass only a message, which the public constructor wraps.
	 */
	private <T extends BaseResponseNode> ForbiddenException(T entity) {
		super(Response.status(Status.FORBIDDEN).entity(entity).build());
	}
}
