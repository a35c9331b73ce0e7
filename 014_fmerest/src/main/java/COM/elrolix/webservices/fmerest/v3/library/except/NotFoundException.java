/*
 * 404 Not Found exception whose body is a resource-centric node naming what was looked up, with
 * the reason fixed to missing.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode.Reason;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

public class NotFoundException extends WebApplicationException {

	public NotFoundException(String sMessage, String sWhat) {
		super(
			Response
				.status(Status.NOT_FOUND)
				.entity(new ResourceCentricResponseNode(sMessage, sWhat, Reason.missing))
				.build()
		);
	}

}
