/*
 * Immutable response model that carries a role's LDAP link details (distinguished name, name,
 * linked role name and server name) out of the REST layer. fromService copies the four same-named
 * fields from a service LDAPRoleInfo, and the Swagger annotations describe each field.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.fmeserver.services.ldap.LDAPRoleInfo;

import io.swagger.annotations.ApiModelProperty;

public class LDAPRoleInfoResponse {

    @ApiModelProperty(value="Distinguished name of the LDAP role", required=true)
    public final String distinguishedName;

    @ApiModelProperty(value="Name of the LDAP user", required=true)
    public final String name;

    @ApiModelProperty(value="Linked role name")
    public final String linkedRoleName;

    @ApiModelProperty(value="Name of the LDAP server", required=true)
    public final String serverName;

    public LDAPRoleInfoResponse(String distinguishedName, String name, String linkedRoleName, String serverName) {
        this.distinguishedName = distinguishedName;
        this.name = name;
        this.linkedRoleName = linkedRoleName;
        this.serverName = serverName;
    }

    /**
     * Returns null for a null input, so callers such as RoleWithLdapInfoResponse can pass a role's
     * missing LDAP info straight through without checking it first.
     */
    public static LDAPRoleInfoResponse fromService(LDAPRoleInfo ldapInfo) {
        if (ldapInfo == null) {
            return null;
        }

        return new LDAPRoleInfoResponse(ldapInfo.distinguishedName, ldapInfo.name, ldapInfo.linkedRoleName, ldapInfo.serverName);
    }

}
