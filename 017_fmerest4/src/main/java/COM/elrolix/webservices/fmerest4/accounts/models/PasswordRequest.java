/*
 * Request body for a password change, carrying the current and the new password. Either one being
 * null fails validation.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class PasswordRequest
{
    @ApiModelProperty(required = true, value = "Old password of the user account")
    @NotNull
    public String currentPassword;

    @ApiModelProperty(required = true, value = "New password of the user account")
    @NotNull
    public String newPassword;
}
