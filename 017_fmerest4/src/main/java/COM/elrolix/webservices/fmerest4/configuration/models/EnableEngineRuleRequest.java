/*
 * Request body whose single boxed flag turns an engine assignment rule on or off; boxing lets
 * @NotNull reject an omitted value instead of defaulting to false.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class EnableEngineRuleRequest {
    @ApiModelProperty(
        value = "Indicates if engine rule is enabled",
        required = true
    )
    @NotNull
    public Boolean enabled;
}
