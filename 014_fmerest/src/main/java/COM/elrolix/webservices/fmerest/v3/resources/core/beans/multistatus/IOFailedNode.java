/*
 * Failure entry for an I/O problem on one item, fixed to reason io and status 409 Conflict.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class IOFailedNode extends AbstractFailedNode
{
    public IOFailedNode(String sName)
    {
        super(sName, Reason.io, Response.Status.CONFLICT.getStatusCode());
    }
}
