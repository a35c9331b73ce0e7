/*
 * Declares the attributes map that property beans expose, documented as an optional field.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
public interface IAttributes {
    @ApiModelProperty(value = "Attributes of this property", required = false)
    public AttributesMap getAttributes();
}
