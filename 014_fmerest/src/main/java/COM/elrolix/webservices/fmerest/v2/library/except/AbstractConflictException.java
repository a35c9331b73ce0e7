/*
 * Base for 409 Conflict exceptions; its only constructor puts the given response node in the body
 * of a Conflict response, so every subclass must supply one.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings ("serial")
/* package */ abstract class AbstractConflictException extends WebApplicationException {
	protected<T extends BaseResponseNode> AbstractConflictException(T entity) {
		super(Response.status(Response.Status.CONFLICT).entity(entity).build());
	}
}
