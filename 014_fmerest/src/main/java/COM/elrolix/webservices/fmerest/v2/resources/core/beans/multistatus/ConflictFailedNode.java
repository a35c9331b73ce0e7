/*
 * Records a failure with status 409 Conflict and whichever reason the caller passes, unlike the
 * sibling nodes that fix their reason.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class ConflictFailedNode extends AbstractFailedNode {

	public ConflictFailedNode (String name, AbstractFailedNode.Reason reason) {
		super(name,
			  reason,
			  Response.Status.CONFLICT.getStatusCode());
	}

} /* ConflictFailedNode */
