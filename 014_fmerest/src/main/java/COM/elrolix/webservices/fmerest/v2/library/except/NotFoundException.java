/*
 * Builds a 404 Not Found response whose body is a resource-centric node with the given message and
 * item name, always marked with the missing reason.
 */
package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@SuppressWarnings ("serial")
public class NotFoundException extends WebApplicationException {
	public NotFoundException(String sMessage, String sWhat) {
		super(Response.status(Response.Status.NOT_FOUND).entity(new ResourceCentricResponseNode(sMessage, sWhat, ResourceCentricResponseNode.Reason.missing)).build());
	}
}
