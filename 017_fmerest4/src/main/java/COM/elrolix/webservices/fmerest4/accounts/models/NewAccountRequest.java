/*
 * Validated request body for creating an account, converted field by field into the service-layer
 * NewAccount. Blank or null required values fail bean validation before toService is reached.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.fmeserver.services.accounts.NewAccount;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewAccountRequest
{
    /**
     * The braced messages are keys that the validator resolves from its message bundle.
     */
    @ApiModelProperty(required = true, value = "Unique name of the account to create.")
    @NotBlank(message = "{AccountNameNotBlank}")
    public String name;

    @ApiModelProperty(required = true, value = "Full name of the account user.")
    @NotBlank(message = "{FullNameNotBlank}")
    public String fullName;

    @ApiModelProperty(value = "Email of the account user.")
    public String email;

    @ApiModelProperty(required = true, value = "Password for the account.")
    @NotBlank(message = "{PasswordNotBlank}")
    public String password;

    /**
     * The set itself is optional and may be null. Any element that is present must be non-null, or
     * the element-level constraint fails.
     */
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
     * Passes the values unchanged, including a null email or roles set, and keeps the service
     * constructor's argument order.
     */
    public NewAccount toService()
    {
        return new NewAccount(this.name, this.fullName, this.email, this.password, this.roles, this.enabled, this.sharingEnabled, this.passwordChangeNeeded);
    }
}
