/*
 * Failure entry that always carries HTTP 409 Conflict, with the reason category supplied by the
 * caller.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class ConflictFailedNode extends AbstractFailedNode
{
    public ConflictFailedNode(String name, Reason reason)
    {
        super(name, reason, Response.Status.CONFLICT.getStatusCode());
    }
}
