/*
 * Records a successful item with status 200 and the entity for that item. MultiStatus.spec returns
 * only these entities when every node is a success, and returns the whole node list otherwise.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.ws.rs.core.Response;

@Marshal
@ApiModel(value = "Operation Succeeded")
public class SuccessOperationNode extends AbstractMultiStatusOperationNode {

	@ApiModelProperty(value = "The associated entity subject to the operation")
	public final Object entity;

	public SuccessOperationNode (String name, Object entity) {
		super(name,
			  Response.Status.OK.getStatusCode());
		this.entity = entity;
	}

} /* SuccessOperationNode */
