/*
 * Request body holding the flag that forces a password change at next login. Validation rejects it
 * when null.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class PasswordChangeNeededRequest
{
    @ApiModelProperty(required = true, value = "Whether the user account is required to change their password on the next login")
    @NotNull
    public Boolean passwordChangeNeeded;
}
