/*
 * Name and value contract for property beans; CategoryProperty answers both by reading its wrapped
 * FME property.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal (name = "property")
public interface IProperty {
	@ApiModelProperty (value = "Property name", required = true)
	public String getName ();
	@ApiModelProperty (value = "Property value", required = true)
	public String getValue ();
}
