/*
 * Base for exceptions that answer HTTP 409 Conflict, always with a response node as the body;
 * there is no empty-body form.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

abstract class AbstractConflictException extends WebApplicationException {

	protected <T extends BaseResponseNode> AbstractConflictException(T entity) {
	    super(Response.status(Status.CONFLICT).entity(entity).build());
	}
}
