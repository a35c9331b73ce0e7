/*
 * Holds the fields of a full account update, which AccountService.replaceAccount merges over the
 * stored account; a null password keeps the stored one.
 */
package COM.elrolix.fmeserver.services.accounts;

import java.util.Set;
import java.util.UUID;

public class UpdateAccount {
    public String fullName;
    public String email;
    public String password;
    public Set<UUID> roles;
    public boolean enabled;
    public boolean sharingEnabled;
    public boolean passwordChangeNeeded;

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null for any of them
     * throws NullPointerException.
     */
    public UpdateAccount(String fullName, String email, String password,
                         Set<UUID> roles, Boolean enabled, Boolean sharingEnabled,
                         Boolean passwordChangeNeeded) {
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.roles = roles;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.passwordChangeNeeded = passwordChangeNeeded;
    }
}
