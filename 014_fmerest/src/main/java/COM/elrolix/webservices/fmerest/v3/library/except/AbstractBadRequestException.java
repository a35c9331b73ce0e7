/*
 * Base for exceptions that answer HTTP 400 Bad Request, with either an empty body or a response
 * node as the entity.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

abstract class AbstractBadRequestException extends WebApplicationException {

	protected AbstractBadRequestException() {
		super(Response.status(Status.BAD_REQUEST).build());
	}
	
	/**
	 * The bound limits the entity to response node types, which get serialized as the body.
	 */
	protected <T extends BaseResponseNode> AbstractBadRequestException(T entity) {
		super(Response.status(Status.BAD_REQUEST).entity(entity).build());
	}

}
