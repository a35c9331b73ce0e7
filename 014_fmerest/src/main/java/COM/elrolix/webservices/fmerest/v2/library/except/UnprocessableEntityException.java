/*
 * 422 exception in three forms: no body, a message wrapped in a BaseResponseNode, or a node
 * supplied by a subclass.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * Signals a 422 Unprocessable Entity response.
 */
@SuppressWarnings ("serial")
public class UnprocessableEntityException extends WebApplicationException {
	public UnprocessableEntityException() {
		// 422 is given as a number because JAX-RS Response.Status has no constant for it.
		super(Response.status(422).build());
	}
	public UnprocessableEntityException(String sMessage) {
		this(new BaseResponseNode(sMessage));
	}
	protected<T extends BaseResponseNode> UnprocessableEntityException(T entity) {
		super(Response.status(422).entity(entity).build());
	}
}
