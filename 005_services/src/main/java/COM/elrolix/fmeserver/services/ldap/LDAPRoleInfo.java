/*
 * Holds a role's linked LDAP group as LDAPService builds it: the group's distinguished name and
 * name, the role name, and the LDAP server name.
 */
package COM.elrolix.fmeserver.services.ldap;

/**
 * The LDAP group a role is linked to.
 */
public class LDAPRoleInfo {
    public final String distinguishedName;
    public final String name;
    /**
     * Taken from the role name the lookup was asked for.
     */
    public final String linkedRoleName;
    public final String serverName;

    public LDAPRoleInfo(String distinguishedName, String name, String linkedRoleName, String serverName) {
        this.distinguishedName = distinguishedName;
        this.name = name;
        this.linkedRoleName = linkedRoleName;
        this.serverName = serverName;
    }
}
