/*
 * Validated request body for updating an existing account, converted into the service-layer
 * UpdateAccount. Unlike account creation, it has no name field.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.fmeserver.services.accounts.UpdateAccount;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class UpdateAccountRequest
{
    @ApiModelProperty(required = true, value = "Full name of the account user.")
    @NotBlank(message = "{FullNameNotBlank}")
    public String fullName;

    @ApiModelProperty(value = "Email of the account user.")
    public String email;

    /**
     * Optional and unvalidated, unlike creation, where the password must not be blank. Null and
     * empty strings both pass through to the service.
     */
    @ApiModelProperty(value = "Password for the account.")
    public String password;

    @ApiModelProperty(value = "Roles to assign to the account.")
    public Set<@NotNull(message = "{UUIDNotNull}") UUID> roles;

    @ApiModelProperty(required = true, value = "Specifies whether the account is enabled or not")
    @NotNull(message = "{EnabledNotNull}")
    public Boolean enabled;

    @ApiModelProperty(required = true, value = "Specifies whether the account is allowed to share items with other users and roles.")
    @NotNull(message = "{SharingEnabledNotNull}")
    public Boolean sharingEnabled;

    @ApiModelProperty(required = true, value = "Specifies whether a password is required to be changed on the next login.")
    @NotNull(message = "{PasswordChangeNeededNotNull}")
    public Boolean passwordChangeNeeded;

    /**
     * Copies every field unchanged, in the service constructor's argument order.
     */
    public UpdateAccount toService()
    {
        return new UpdateAccount(this.fullName, this.email, this.password, this.roles, this.enabled, this.sharingEnabled, this.passwordChangeNeeded);
    }
}
