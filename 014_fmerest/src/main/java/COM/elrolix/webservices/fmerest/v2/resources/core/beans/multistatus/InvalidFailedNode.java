/*
 * Records a rejected item with reason invalid and the literal status 422 Unprocessable Entity.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal
public class InvalidFailedNode extends AbstractFailedNode {

	public InvalidFailedNode (String name) {
		super(name,
			  AbstractFailedNode.Reason.invalid,
			  422/*Unprocessable Entity*/);
	}

} /* InvalidFailedNode */
