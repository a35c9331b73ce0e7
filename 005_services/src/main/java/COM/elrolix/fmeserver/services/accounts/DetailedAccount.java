/*
 * Extends an account with its linked LDAP record. toService copies the stored fields, maps the
 * stored type through AccountType.toService, and attaches the given expiry flag and LDAP info.
 */
package COM.elrolix.fmeserver.services.accounts;

import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;
import COM.elrolix.fmeserver.services.ldap.LDAPAccountInfo;

import java.util.UUID;

// An Account supplemented with the information of its linked LDAP account
public class DetailedAccount extends Account {
    /**
     * Null when no linked LDAP account was found, since AccountService passes null on NOT_FOUND.
     */
    public final LDAPAccountInfo ldapInfo;

    public DetailedAccount(UUID id, String name, String fullName, String email,
                           boolean enabled, boolean sharingEnabled, AccountType type,
                           boolean passwordChangeNeeded, boolean passwordExpired,
                           LDAPAccountInfo ldapInfo) {
        super(id, name, fullName, email, enabled, sharingEnabled, type, passwordChangeNeeded, passwordExpired);
        this.ldapInfo = ldapInfo;
    }

    /**
     * Throws IllegalArgumentException if the stored type is neither SYSTEM nor LDAP.
     */
    static DetailedAccount toService(AccountJdbc jdbc, boolean isPasswordExpired, LDAPAccountInfo ldapInfo) {
        return new DetailedAccount(jdbc.id, jdbc.userName, jdbc.fullName, jdbc.email,
                jdbc.enabled, jdbc.sharingEnabled, AccountType.toService(jdbc.type),
                jdbc.passwordChangeNeeded, isPasswordExpired, ldapInfo);
    }
}
