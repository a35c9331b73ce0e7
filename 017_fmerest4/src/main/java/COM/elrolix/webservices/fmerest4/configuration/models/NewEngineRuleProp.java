/*
 * Request body naming one engine property; validation rejects a missing name.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class NewEngineRuleProp {
    @ApiModelProperty(
        value = "Name of engine property",
        required = true
    )
    @NotNull
    public String name;
}
