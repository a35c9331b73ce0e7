/*
 * Declares the name and value that every marshalled property bean exposes.
 */
package COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "property")
public interface IProperty {

    /**
     * Both this field and the value are documented as required.
     */
    @ApiModelProperty(value = "Property name", required = true)
    public String getName();

    @ApiModelProperty(value = "Property value", required = true)
    public String getValue();

}
