/*
 * Failure entry for an item that failed validation, fixed to reason invalid and status 422
 * Unprocessable Entity.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

@Marshal
public class InvalidFailedNode extends AbstractFailedNode
{
    public InvalidFailedNode(String name)
    {
        super(name, Reason.invalid, 422);
    }
}
