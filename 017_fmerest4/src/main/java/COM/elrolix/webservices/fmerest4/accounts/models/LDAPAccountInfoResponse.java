/*
 * Immutable JSON view of an LDAP user linked to an account. The null-tolerant factory copies each
 * field from the service object.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import COM.elrolix.fmeserver.services.ldap.LDAPAccountInfo;

import io.swagger.annotations.ApiModelProperty;

public class LDAPAccountInfoResponse
{
    @ApiModelProperty(required = true, value = "Authentication ID of the LDAP user")
    public final String authenticationID;

    @ApiModelProperty(required = true, value = "Distinguished name of the LDAP user")
    public final String distinguishedName;

    @ApiModelProperty(value = "Email address of the LDAP user")
    public final String email;

    @ApiModelProperty(required = true, value = "Full name of the LDAP user")
    public final String fullName;

    @ApiModelProperty(value = "Linked account name")
    public final String linkedAccountName;

    @ApiModelProperty(required = true, value = "Name of the LDAP user")
    public final String name;

    @ApiModelProperty(required = true, value = "Name of the LDAP server")
    public final String serverName;

    /**
     * The parameter order (name, fullName, email) differs from the order in which the fields are
     * declared. Callers must follow the constructor's order, or values end up in the wrong fields.
     */
    public LDAPAccountInfoResponse(String authenticationID, String distinguishedName, String name, String fullName, String email, String linkedAccountName, String serverName)
    {
        this.authenticationID = authenticationID;
        this.distinguishedName = distinguishedName;
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.linkedAccountName = linkedAccountName;
        this.serverName = serverName;
    }

    /**
     * Null input gives null, which lets DetailedAccountResponse pass a missing link through and
     * have Jackson omit it.
     */
    public static LDAPAccountInfoResponse fromService(LDAPAccountInfo ldapInfo)
    {
        if (ldapInfo == null)
        {
            return null;
        }

        return new LDAPAccountInfoResponse(
                ldapInfo.authenticationID, 
                ldapInfo.distinguishedName, 
                ldapInfo.name, 
                ldapInfo.fullName, 
                ldapInfo.email, 
                ldapInfo.linkedAccountName, 
                ldapInfo.serverName);
    }
}
