/*
 * Converts a service-layer Account into an immutable JSON response for the REST API, with Swagger
 * annotations describing each field. The static factory turns the account's roles map into a list
 * of id/name pairs and maps the service account type onto the REST enum. The constructor only
 * stores the values it is given. Jackson leaves roles, passwordChangeNeeded and passwordExpired
 * out of the output when they are null.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.fmeserver.services.accounts.Account;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class AccountResponse
{
    @ApiModelProperty(required = true, value = "UUID of the account")
    public final UUID id;

    @ApiModelProperty(required = true, value = "Unique name of the account")
    public final String name;

    @ApiModelProperty(required = true, value = "Full name of the account user")
    public final String fullName;

    @ApiModelProperty(value = "Email of the account user")
    public final String email;

    /**
     * Null only when the service account has no roles map, and the property is then dropped from
     * the JSON. An empty map still gives an empty list, which is written out.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty(value = "Roles assigned to the account")
    public final List<AccountRoleAssignmentResponse> roles;

    @ApiModelProperty(required = true, value = "Whether the account is enabled or not")
    public final boolean enabled;

    @ApiModelProperty(required = true, value = "Whether the account is allowed to share items with other users and roles")
    public final boolean sharingEnabled;

    @ApiModelProperty(required = true, value = "Type of the account")
    public final AccountType type;

    /**
     * Boxed so that null can be held. A null value is left out of the JSON rather than written as
     * false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty(value = "Whether to require changing of password on next login")
    public final Boolean passwordChangeNeeded;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @ApiModelProperty(value = "Whether the account password is expired")
    public final Boolean passwordExpired;

    public AccountResponse(UUID id, String name, String fullName, String email, List<AccountRoleAssignmentResponse> roles, boolean enabled, boolean sharingEnabled, AccountType type, Boolean passwordChangeNeeded, Boolean passwordExpired)
    {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.roles = roles;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.type = type;
        this.passwordChangeNeeded = passwordChangeNeeded;
        this.passwordExpired = passwordExpired;
    }
    
    /**
     * Each map entry becomes one AccountRoleAssignmentResponse, with the key as id and the value
     * as name. For example, a map with two entries gives a two-element list in the map's iteration
     * order.
     */
    public static AccountResponse fromService(Account account)
    {
        // The roles null check keeps a missing map as null instead of calling entrySet on it.
        // convertType throws if the type has no REST counterpart.
        return new AccountResponse(
                account.id,
                account.name,
                account.fullName,
                account.email,
                account.roles == null ? null : account.roles
                        .entrySet()
                        .stream()
                        .map(entry -> new AccountRoleAssignmentResponse(entry.getKey(), entry.getValue()))
                        .collect(Collectors.toList()),
                account.enabled,
                account.sharingEnabled,
                AccountType.convertType(account.type),
                account.passwordChangeNeeded,
                account.passwordExpired
        );
    }
}
