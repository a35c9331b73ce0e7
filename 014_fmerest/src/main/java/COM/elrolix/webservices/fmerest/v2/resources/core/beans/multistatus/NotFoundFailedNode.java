/*
 * Records a missing item with status 404. Because it is built on the base node directly, it
 * carries no reason field.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class NotFoundFailedNode extends AbstractMultiStatusOperationNode {

	public NotFoundFailedNode (String sName) {
		super(sName,
			  Response.Status.NOT_FOUND.getStatusCode());
	}

} /* NotFoundFailedNode */
