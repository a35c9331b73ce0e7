/*
 * Base for failure entries in a multi-status result. It adds a reason category to the item name
 * and HTTP status from the operation node, and the conflict, server, IO and invalid failure nodes
 * extend it with their own status.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
@ApiModel(value="Operation Failure")
public abstract class AbstractFailedNode extends AbstractMultiStatusOperationNode
{
    public static enum Reason
    {
        io, exists, invalid, missing, general
    }

    /**
     * Set once by the constructor and never reassigned.
     */
    @ApiModelProperty(value = "The reason the operation failed for the relevant item")
    public final Reason reason;

    protected AbstractFailedNode(String name, Reason reason, int status)
    {
        super(name, status);
        this.reason = reason;
    }
}
