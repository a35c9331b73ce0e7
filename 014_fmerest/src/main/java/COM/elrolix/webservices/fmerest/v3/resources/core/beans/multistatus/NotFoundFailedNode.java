/*
 * Entry for a missing item with status 404; it extends the plain operation node, so it has no
 * reason field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import javax.ws.rs.core.Response;

@Marshal
public class NotFoundFailedNode extends AbstractMultiStatusOperationNode
{
    public NotFoundFailedNode(String sName)
    {
        super(sName, Response.Status.NOT_FOUND.getStatusCode());
    }
}
