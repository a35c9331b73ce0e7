/*
 * Base for 400 Bad Request exceptions: the no-argument constructor builds a response with no body,
 * and the other sets the given response node as that response's entity.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings ("serial")
/* package */ abstract class AbstractBadRequestException extends WebApplicationException {
	protected AbstractBadRequestException() {
		super(Response.status(Response.Status.BAD_REQUEST).build());
	}
	protected<T extends BaseResponseNode> AbstractBadRequestException(T entity) {
		super(Response.status(Response.Status.BAD_REQUEST).entity(entity).build());
	}
}
