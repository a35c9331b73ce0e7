/*
 * Holds the fields of an account-creation request; AccountService.create validates them and then
 * calls toJdbc to build the stored record.
 */
package COM.elrolix.fmeserver.services.accounts;

import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;
import COM.elrolix.fmeserver.security.FMEUserPasswordEncryption;

import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class NewAccount {
    public String name;
    public String fullName;
    public String email;
    public String password;
    /**
     * May be null, in which case create skips the role-existence check.
     */
    public Set<UUID> roles;
    public boolean enabled;
    public boolean sharingEnabled;
    public boolean passwordChangeNeeded;

    public NewAccount(String name, String fullName, String email, String password,
                      Set<UUID> roles, boolean enabled, boolean sharingEnabled,
                      boolean passwordChangeNeeded) {
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.roles = roles;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.passwordChangeNeeded = passwordChangeNeeded;
    }

    /**
     * Each call makes a new random ID and a new salt, so two calls on the same request give
     * different records. The password gets the V2 hash with version 2, the salt is stored
     * Base64-encoded, the modified date is now, and the type is always SYSTEM.
     */
    AccountJdbc toJdbc() {
        byte[] salt = FMEUserPasswordEncryption.generateSalt();
        String hash = FMEUserPasswordEncryption.encodePasswordV2(this.password, salt);

        return new AccountJdbc(UUID.randomUUID(), this.name, this.fullName, hash,
                Base64.getEncoder().encodeToString(salt),
                2, this.email, this.enabled,
                this.sharingEnabled, new Date(), this.passwordChangeNeeded,
                AccountJdbc.Type.SYSTEM);
    }
}
