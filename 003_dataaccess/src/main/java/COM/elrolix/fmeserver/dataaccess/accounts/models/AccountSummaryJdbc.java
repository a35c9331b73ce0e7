package COM.elrolix.fmeserver.dataaccess.accounts.models;

import java.util.UUID;

/**
 * A subset of the AccountJdbc fields, without password, version, aUID or the password-change
 * fields.
 */
public class AccountSummaryJdbc
{
    public final UUID id;
    public final String userName;
    public final String fullName;
    public final String email;
    public final boolean enabled;
    public final boolean sharingEnabled;
    /**
     * Reuses AccountJdbc.Type, so summaries and full accounts share the same SYSTEM and LDAP
     * values.
     */
    public final AccountJdbc.Type type;

    /**
     * @param id user account id
     * @param userName name associated with the account
     * @param fullName full name associated with the account
     * @param email the email address associated with the account
     * @param enabled whether the account is enabled
     * @param sharingEnabled whether cross-user resource sharing is enabled for this user
     * @param type whether the account is a SYSTEM or LDAP account.
     */
    public AccountSummaryJdbc(
            UUID id,
            String userName,
            String fullName,
            String email,
            boolean enabled,
            boolean sharingEnabled,
            AccountJdbc.Type type
            )
    {
        this.id = id;
        this.userName = userName;
        this.fullName = fullName;
        this.email = email;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.type = type;
    }
}
