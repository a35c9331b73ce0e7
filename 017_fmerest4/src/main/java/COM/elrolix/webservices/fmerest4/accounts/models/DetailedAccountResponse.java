/*
 * Account response extended with optional LDAP link details. Its factory does the same roles and
 * type conversion as the base factory and then converts the LDAP info, which becomes null when
 * absent and is then omitted from the JSON.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.fmeserver.services.accounts.DetailedAccount;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class DetailedAccountResponse extends AccountResponse
{
    @ApiModelProperty(value = "Linked LDAP account information")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final LDAPAccountInfoResponse ldapInfo;

    /**
     * passwordChangeNeeded and passwordExpired arrive here as primitives and are autoboxed for the
     * base constructor. In this subclass they are therefore never null and are always serialized.
     */
    public DetailedAccountResponse(UUID id, String name, String fullName, String email, List<AccountRoleAssignmentResponse> roles, boolean enabled, boolean sharingEnabled, AccountType type, boolean passwordChangeNeeded, boolean passwordExpired, LDAPAccountInfoResponse ldapInfo)
    {
        super(id, name, fullName, email, roles, enabled, sharingEnabled, type, passwordChangeNeeded, passwordExpired);
        this.ldapInfo = ldapInfo;
    }

    /**
     * The roles list, type and LDAP info are each converted with the same null handling as the
     * base factory. A missing ldapInfo gives null.
     */
    public static DetailedAccountResponse fromService(DetailedAccount account)
    {
        return new DetailedAccountResponse(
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
                account.passwordExpired,
                LDAPAccountInfoResponse.fromService(account.ldapInfo));
    }
}
