/*
 * Request body holding an account's enabled flag. Validation rejects it when the flag is null.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class EnableRequest
{
    @ApiModelProperty(required = true, value = "Enabled/Disabled state of the user account")
    @NotNull
    public Boolean enabled;
}
