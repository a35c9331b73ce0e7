/*
 * Request body whose single boxed flag turns a job route rule on or off; boxing lets @NotNull
 * reject an omitted value instead of defaulting to false.
 */
package COM.elrolix.webservices.fmerest4.configuration.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class EnableJobRuleRequest {
    @ApiModelProperty(
        value = "Indicates if job route rule is enabled",
        required = true
    )
    @NotNull
    public Boolean enabled;
}
