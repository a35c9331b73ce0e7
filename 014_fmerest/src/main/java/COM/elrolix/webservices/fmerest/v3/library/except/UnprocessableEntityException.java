/*
 * 422 Unprocessable Entity exception, with the status given by its number; the body is empty, a
 * message node, or a node supplied by a subclass.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class UnprocessableEntityException extends WebApplicationException  {

	public UnprocessableEntityException() {
		super(Response.status(422).build());
	}
	
	public UnprocessableEntityException(String sMessage) {
		this(new BaseResponseNode(sMessage)); 
	}

	protected <T extends BaseResponseNode> UnprocessableEntityException(T entity) {
		super(Response.status(422).entity(entity).build());
	}
}
