/*
 * Request body holding an account's email together with its current password. Bean validation
 * rejects the request if either field is null.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class EmailRequest
{
    @ApiModelProperty(required = true, value = "Email of the user account")
    @NotNull
    public String email;

    @ApiModelProperty(required = true, value = "The current password of the user account")
    @NotNull
    public String currentPassword;
}
