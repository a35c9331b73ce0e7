/*
 * Success entry pairing an item name with the entity the operation produced, always with status
 * 200; MultiStatus.spec() relies on this type and status to decide whether a batch fully
 * succeeded.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.ws.rs.core.Response;

@Marshal
@ApiModel(value="Operation Succeeded")
public class SuccessOperationNode extends AbstractMultiStatusOperationNode
{
    @ApiModelProperty(value = "The associated entity subject to the operation")
    public final Object entity;

    public SuccessOperationNode(String name, Object entity)
    {
        super(name, Response.Status.OK.getStatusCode());
        this.entity = entity;
    }
}
