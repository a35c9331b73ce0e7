/*
 * Base type of every per-item outcome held in a MultiStatus, carrying the item name and the HTTP
 * status for that item. The subTypes list ties the failure and success nodes to this type in the
 * API model.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "operation")
@ApiModel(subTypes = { AbstractFailedNode.class, SuccessOperationNode.class })
public class AbstractMultiStatusOperationNode {

    @ApiModelProperty(value = "The name of the associated item")
    public final String name;

    @ApiModelProperty(value = "The HTTP status code relevant to the operation on this item")
    public final int status;

    protected AbstractMultiStatusOperationNode(String name, int status) {
        this.name = name;
        this.status = status;
    } /* constructor */

} /* class AbstractMultiStatusOperationNode */
