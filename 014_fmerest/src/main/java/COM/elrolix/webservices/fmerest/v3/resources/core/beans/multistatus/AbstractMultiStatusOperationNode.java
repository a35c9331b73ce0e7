/*
 * Common shape of one entry in a multi-status result: the name of the item an operation touched
 * and the HTTP status for that item, both fixed at construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "operation")
@ApiModel(subTypes = {AbstractFailedNode.class, SuccessOperationNode.class})
public class AbstractMultiStatusOperationNode
{
    @ApiModelProperty(value = "The name of the associated item")
    public final String name;

    @ApiModelProperty(value = "The HTTP status code relevant to the operation on this item")
    public final int status;

    // Protected, so outside this package entries are created through the subclasses, each of which
    // chooses the status code.
    protected AbstractMultiStatusOperationNode(String name, int status)
    {
        this.name = name;
        this.status = status;
    }
}
