/*
 * Wraps an LDAP user account as a read-only marshalled bean, and each getter reads the wrapped
 * account on every call. The bean's name and email fields map to the account's user name and email
 * address.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal (name="ldapuser")
public class LdapUser
{
    private final IFMELdapUserAccount original_;

    private LdapUser (IFMELdapUserAccount original)
    {
        original_ = original;
    }

    public static LdapUser create (IFMELdapUserAccount original)
    {
        // Null in gives null out, so an absent account is never wrapped and every constructed
        // instance holds a non-null account.
        return (original == null) ? null : new LdapUser(original);
    }

    @ApiModelProperty (value="Name of the LDAP server", required=true)
    public String getServer ()
    {
        return original_.getServer();
    }

    @ApiModelProperty (value="Name of the LDAP user", required=true)
    public String getName ()
    {
        return original_.getUserName();
    }

    @ApiModelProperty (value="Full name of the LDAP user", required=true)
    public String getFullName ()
    {
        return original_.getFullName();
    }

    @ApiModelProperty ("Email address of the LDAP user")
    public String getEmail ()
    {
        return original_.getEmailAddress();
    }

    @ApiModelProperty (value="Distinguished name of the LDAP user", required=true)
    public String getDistinguishedName ()
    {
        return original_.getDistinguishedName();
    }

    @ApiModelProperty (value="Authentication ID of the LDAP user", required=true)
    public String getAuthenticationId ()
    {
        return original_.getAuthenticationId();
    }

    @ApiModelProperty ("Linked account name")
    public String getLinkedAccountName ()
    {
        // The linked account name is reported only when hasLinkedAccount is true; otherwise the
        // field is null.
        return original_.hasLinkedAccount() ? original_.getLinkedAccountName() : null;
    }
}
