/*
 * Holds an account's linked LDAP entry as LDAPService builds it from a stored link row: the
 * LDAP-side ID, distinguished name, name, full name and email, plus this server's account name and
 * the LDAP server name.
 */
package COM.elrolix.fmeserver.services.ldap;

/**
 * The LDAP entry an account is linked to.
 */
public class LDAPAccountInfo {
    public final String authenticationID;
    public final String distinguishedName;
    public final String name;
    public final String fullName;
    public final String email;
    /**
     * Filled from the account name the lookup was asked for, not from the stored row.
     */
    public final String linkedAccountName;
    public final String serverName;

    public LDAPAccountInfo(String authenticationID, String distinguishedName, String name, String fullName,
            String email, String linkedAccountName, String serverName) {
        this.authenticationID = authenticationID;
        this.distinguishedName = distinguishedName;
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.linkedAccountName = linkedAccountName;
        this.serverName = serverName;
    }
}
