/*
 * RoleResponse extended with the role's linked LDAP details. fromService repeats the parent's
 * account and type mapping, then adds LDAPRoleInfoResponse.fromService(role.ldapInfo), which
 * yields null when the role has no LDAP info.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.fmeserver.services.roles.Role;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class RoleWithLdapInfoResponse extends RoleResponse {

    /**
     * Null when the role has no LDAP link, and then left out of the JSON entirely.
     */
    @ApiModelProperty(value="Linked LDAP role information")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final LDAPRoleInfoResponse ldapInfo;

    public RoleWithLdapInfoResponse(UUID id, String name, List<RoleAccountAssignmentResponse> accounts,
            RoleType type, LDAPRoleInfoResponse ldapInfo) {
        super(id, name, accounts, type);

        this.ldapInfo = ldapInfo;
    }

    /**
     * Cannot reuse RoleResponse.fromService because that method builds the parent type, so the
     * account list mapping here must be kept in step with it.
     */
    public static RoleWithLdapInfoResponse fromService(Role role) {
        return new RoleWithLdapInfoResponse(
                role.id,
                role.name,
                role.accounts == null
                    ? null
                    : role.accounts
                        .entrySet()
                        .stream()
                        .map((entry) -> new RoleAccountAssignmentResponse(entry.getKey(), entry.getValue()))
                        .collect(Collectors.toList()),
                RoleType.convertType(role.type),
                LDAPRoleInfoResponse.fromService(role.ldapInfo));
    }

}
