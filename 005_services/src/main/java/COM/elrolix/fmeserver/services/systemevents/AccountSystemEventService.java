/*
 * Publishes a system event about a changed account, sending the event name, a header describing
 * the account and the requesting user, and an empty body through the system event client. The
 * header pairs the account, rebuilt as an IFMEUserAccount, with the identity of the currently
 * authenticated user.
 */
package COM.elrolix.fmeserver.services.systemevents;

import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.management.security.FMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.notification.FMENotificationManager;
import COM.elrolix.fmeserver.internal.api.events.FMESystemEventClient;
import COM.elrolix.fmeserver.services.accounts.Account;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class AccountSystemEventService {

    private final MessageLogger logger;
    private final AuthenticatedUser authenticatedUser;

    public AccountSystemEventService(MessageLogger logger,
                                     AuthenticatedUser authenticatedUser) {
        this.logger = logger;
        this.authenticatedUser = authenticatedUser;
    }

    /**
     * The same action string names the header message and the submitted event.
     */
    public void submitSystemEvent(String action, Account accountModified) {

        IFMEIdentity requestingUser = authenticatedUser.getIdentity();
        // The rebuilt account always has AccountType.System and an empty string as its third
        // constructor argument.
        IFMEUserAccount account = new FMEUserAccount(
                accountModified.id,
                accountModified.name,
                "",
                IFMEUserAccount.AccountType.System
        );
        account.setFullName(accountModified.fullName);
        account.setEmail(accountModified.email);
        account.setIsEnabled(accountModified.enabled);
        account.setIsSharingEnabled(accountModified.sharingEnabled);
        // Only the role map's values are kept, copied into a new list, so roles must be non-null.
        account.setAssignedUserRoles(new ArrayList<>(accountModified.roles.values()));

        Map<String, String> header = FMENotificationManager.createUserMessage(action, account, requestingUser);
        String body = "";
        FMESystemEventClient.submitSystemEvent(action, header, body, logger);
    }

}
