/*
 * Service-layer account record built from data-access rows by three static factories. The
 * factories differ only in how they fill the two nullable Boolean password flags. The full
 * AccountJdbc row supplies passwordChangeNeeded, and passwordExpired comes only from the caller or
 * is left null. The summary row leaves both flags null. The roles map is the one mutable field and
 * is not set by any constructor.
 */
package COM.elrolix.fmeserver.services.accounts;

import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountJdbc;
import COM.elrolix.fmeserver.dataaccess.accounts.models.AccountSummaryJdbc;

import java.util.Map;
import java.util.UUID;

public class Account {

    public final UUID id;
    public final String name;
    public final String fullName;
    public final String email;
    /**
     * Not final and never assigned here, so it stays null until a caller sets it.
     */
    public Map<UUID, String> roles;
    public final boolean enabled;
    public final boolean sharingEnabled;
    public final AccountType type;
    /**
     * Boxed so that null can mean the value was not loaded, as in summaries.
     */
    public final Boolean passwordChangeNeeded;
    public final Boolean passwordExpired;

    public Account(UUID id, String name, String fullName, String email, boolean enabled, boolean sharingEnabled,
            AccountType type, Boolean passwordChangeNeeded, Boolean passwordExpired) {
        this.id = id;
        this.name = name;
        this.fullName = fullName;
        this.email = email;
        this.enabled = enabled;
        this.sharingEnabled = sharingEnabled;
        this.type = type;
        this.passwordChangeNeeded = passwordChangeNeeded;
        this.passwordExpired = passwordExpired;
    }

    /**
     * Expiry is not stored on the row; the caller computes it and passes it in.
     */
    public static Account toService(AccountJdbc jdbc, boolean isPasswordExpired) {
        return new Account(
                jdbc.id,
                jdbc.userName,
                jdbc.fullName,
                jdbc.email,
                jdbc.enabled,
                jdbc.sharingEnabled,
                AccountType.toService(jdbc.type),
                jdbc.passwordChangeNeeded,
                isPasswordExpired);
    }

    /**
     * Use this overload when expiry was not evaluated; passwordExpired stays null.
     */
    public static Account toService(AccountJdbc jdbc) {
        return new Account(
                jdbc.id,
                jdbc.userName,
                jdbc.fullName,
                jdbc.email,
                jdbc.enabled,
                jdbc.sharingEnabled,
                AccountType.toService(jdbc.type),
                jdbc.passwordChangeNeeded,
                null);
    }

    /**
     * Package-private; summary rows carry no password data, so both password flags are null.
     */
    static Account summaryToService(AccountSummaryJdbc jdbc) {
        return new Account(
                jdbc.id,
                jdbc.userName,
                jdbc.fullName,
                jdbc.email,
                jdbc.enabled,
                jdbc.sharingEnabled,
                AccountType.toService(jdbc.type),
                null,
                null);
    }
}
