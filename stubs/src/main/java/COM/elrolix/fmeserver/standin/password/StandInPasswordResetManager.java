// Stands in for the core server: password reset by e-mail.
package COM.elrolix.fmeserver.standin.password;

import java.util.Collections;

import COM.elrolix.fmeserver.api.FMEPasswordReset;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPasswordReset;
import COM.elrolix.fmeserver.api.IFMEPasswordResetManager;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.event.EventKind;
import COM.elrolix.fmeserver.standin.event.SystemEvents;
import COM.elrolix.fmeserver.standin.records.Mail;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Password reset by e-mail, when enabled: emailPasswordReset gives the account a token named
 * "passwordreset", valid for an hour, and mails its link (the public URL with "token=<value>") to
 * the account's e-mail address, from the system e-mail's sender, through the outbox of {@link Mail}. A caller signed in with that
 * token then sets a new password with resetPassword, which must meet the password rules; the token
 * is removed then. An unknown user or one without an e-mail address gets no mail and no error, so
 * the call tells nothing about the accounts.
 */
public class StandInPasswordResetManager implements IFMEPasswordResetManager {
	static final String kTokenName = "passwordreset";
	private static final long kTokenSeconds = 3600;

	private final StandInSession session_;

	public StandInPasswordResetManager(StandInSession session) {
		session_ = session;
	}

	private static PasswordStore store() {
		return StandInPasswordRuleManager.store();
	}

	private static void requireEnabled() throws FMEServerException {
		if (!store().resetEnabled()) {
			throw Records.unprocessable("Password reset is not enabled");
		}
	}

	public void emailPasswordReset(String username) throws FMEServerException {
		Records.name(username, "user name");
		requireEnabled();
		IFMESecurityManager security = StandInSession.internal().getSecurityManager();
		if (!security.userAccountExists(username)) {
			return;
		}
		IFMEUserAccount account = security.getUserAccount(username);
		if (account.getEmail() == null || account.getEmail().trim().isEmpty() || !account.getIsEnabled()) {
			return;
		}
		security.removeUserToken(username, kTokenName);
		IFMEUserToken token = security.createUserToken(kTokenName, "Password reset", null, kTokenSeconds, false, true, FMETokenType.USER);
		String value = security.addUserToken(username, token);
		String url = store().publicUrl();
		String link = url == null || url.isEmpty() ? "token=" + value : url + (url.contains("?") ? "&" : "?") + "token=" + value;
		String from = StandInSession.internal().getConfigurationManager().getSystemEmail().getProperties().getProperty("FMESUBSCRIBERDATA", "EMAIL_FROM");
		Mail.send(from, account.getEmail(), store().emailSubject(),
			"A password reset was asked for the account \"" + username + "\".\r\n\r\nTo choose a new password, open within the hour:\r\n" + link + "\r\n");
		SystemEvents.raise(EventKind.PASSWORD_RESET_REQUESTED, Collections.singletonMap("user", username), "");
	}

	public void enablePasswordReset(Boolean enabled) throws FMEServerException {
		Records.user(session_);
		store().resetEnabled(Boolean.TRUE.equals(enabled));
	}

	public IFMEPasswordReset getPasswordReset() throws FMEServerException {
		FMEPasswordReset reset = new FMEPasswordReset();
		synchronized (store()) {
			reset.setPublicUrl(store().publicUrl());
			reset.setEmailSubject(store().emailSubject());
		}
		return reset;
	}

	public boolean isPasswordResetEnabled() throws FMEServerException {
		return store().resetEnabled();
	}

	public void resetPassword(String newPassword) throws FMEServerException {
		String user = Records.user(session_);
		requireEnabled();
		String broken = StandInPasswordRuleManager.check(store().rules(), user, newPassword);
		if (newPassword == null || newPassword.isEmpty()) {
			broken = "The new password must be given";
		}
		if (broken != null) {
			throw Records.unprocessable(broken);
		}
		IFMESecurityManager security = StandInSession.internal().getSecurityManager();
		IFMEUserAccount account = security.getUserAccount(user);
		account.setPassword(newPassword);
		account.setIsPasswordChangeNeeded(false);
		security.updateUserAccount(account);
		security.removeUserToken(user, kTokenName);
	}

	public void updatePasswordReset(FMEPasswordReset passwordReset) throws FMEServerException {
		Records.user(session_);
		if (passwordReset == null) {
			throw Records.unprocessable("The password reset settings must be given");
		}
		store().reset(passwordReset.getPublicUrl(), passwordReset.getEmailSubject());
	}
}
