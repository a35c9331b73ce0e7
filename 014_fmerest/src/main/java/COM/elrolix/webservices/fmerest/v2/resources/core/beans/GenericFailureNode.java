/*
 * Pairs an item's name with the text of why an operation on it failed. The reason is marshaled
 * under the name "error" rather than "reason".
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "failure")
public class GenericFailureNode {

	@ApiModelProperty(value = "The name of the item relevant to the failure")
	public final String name;

	@Marshal(name = "error")
	@ApiModelProperty(value = "The reason the operation failed for the relevant item")
	public final String reason;

	public GenericFailureNode (String sName, String sReason) {
		name = sName;
		reason = sReason;
	} /* constructor */

} /* class GenericFailureNode */
