/*
 * Records an input/output failure with reason io and status 409, the same status that
 * ConflictFailedNode uses.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class IOFailedNode extends AbstractFailedNode {

	public IOFailedNode (String sName) {
		super(sName,
			  AbstractFailedNode.Reason.io,
			  Response.Status.CONFLICT.getStatusCode());
	}

} /* IOFailedNode */
