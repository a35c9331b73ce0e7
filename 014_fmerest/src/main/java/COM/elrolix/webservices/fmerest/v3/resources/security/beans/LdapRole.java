/*
 * Exposes an LDAP user role as a read-only marshalled bean by delegating each getter to the
 * wrapped role on every call. Values therefore reflect the wrapped object when it is serialized,
 * not when it was wrapped.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal (name="ldaprole")
public class LdapRole
{
    private final IFMELdapUserRole original_;

    private LdapRole (IFMELdapUserRole original)
    {
        original_ = original;
    }

    // Returns null for a null role, so a lookup result can be passed straight through; with the
    // constructor private, every instance wraps a non-null role.
    public static LdapRole create (IFMELdapUserRole original)
    {
        return (original == null) ? null : new LdapRole(original);
    }

    @ApiModelProperty (value="Name of the LDAP server", required=true)
    public String getServer()
    {
        return original_.getServer();
    }

    @ApiModelProperty (value="Name of the LDAP user role", required=true)
    public String getName ()
    {
        return original_.getName();
    }

    @ApiModelProperty (value="Distinguished name of the LDAP user role", required=true)
    public String getDistinguishedName()
    {
        return original_.getDistinguishedName();
    }

    @ApiModelProperty (value="Distinguished names of the member LDAP user accounts", required=true)
    public Collection<String> getMemberDistinguishedNames()
    {
        return original_.getMemberDistinguishedNames();
    }

    @ApiModelProperty (value="Names of the member LDAP user accounts", required=true)
    public Collection<String> getMemberNames()
    {
        return original_.getMemberNames();
    }

    @ApiModelProperty ("Linked role name")
    public String getLinkedRoleName ()
    {
        // Checks hasLinkedRole first, so the field is null whenever no link exists, whatever
        // getLinkedRoleName would return.
        return original_.hasLinkedRole() ? original_.getLinkedRoleName() : null;
    }
}
