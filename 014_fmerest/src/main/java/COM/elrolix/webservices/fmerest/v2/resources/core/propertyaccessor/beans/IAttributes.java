/*
 * Contract for beans that expose their attributes as an AttributesMap; CategoryProperty fulfils it
 * with a new view over its wrapped property on each call.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public interface IAttributes {
	@Hide (detail = DetailLevel.low)
	@ApiModelProperty (value = "Attributes of this property", required = false)
	AttributesMap getAttributes (); 
}
