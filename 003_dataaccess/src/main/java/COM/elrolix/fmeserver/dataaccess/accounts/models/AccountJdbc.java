package COM.elrolix.fmeserver.dataaccess.accounts.models;

import java.util.Date;
import java.util.UUID;

/**
 * A simple class to represent a FMEServer account, for consumption by the DAO layer.
 * All fields are final and retrieved via direct member access.
 */
public class AccountJdbc
{
    /**
     * Each account is either a SYSTEM account or an LDAP account.
     */
    public enum Type
    {
        SYSTEM,
        LDAP
    }

    public final UUID id;
    public final String userName;
    public final String password;
    public final String fullName;
    public final String email;
    public final boolean enabled;
    public final boolean sharingEnabled;
    public final boolean passwordChangeNeeded; // Should be forced to change password on next login?
    public final Date passwordModifiedDate;
    public final String aUID;
    public final int version;
    public final Type type;

    /**
     * Parameters are positional and not in field order: fullName comes before password, and aUID
     * and version sit between password and email. Swapping two String or boolean arguments still
     * compiles, so check the order at each call.
     */
    public AccountJdbc(
            final UUID id,
            final String userName,
            final String fullName,
            final String password,
            final String aUID,
            final int version,
            final String email,
            final boolean enabled,
            final boolean sharingEnabled,
            final Date passwordModifiedDate,
            final boolean passwordChangeNeeded,
            final Type type)
    {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.password = password;
        this.aUID = aUID;
        this.version = version;
        this.email = email;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.passwordModifiedDate = passwordModifiedDate;
        this.passwordChangeNeeded = passwordChangeNeeded;
        this.type = type;
    }
}
