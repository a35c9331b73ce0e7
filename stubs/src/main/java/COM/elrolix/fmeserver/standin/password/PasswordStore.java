// Stands in for the core server's password settings: the password rules and the password-reset e-mail.
package COM.elrolix.fmeserver.standin.password;

import COM.elrolix.fmeserver.api.management.passwordRule.FMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;

/** The password rules (off, at least 8 characters by default) and the password-reset settings (off by default). */
public class PasswordStore {
	private IFMEPasswordRuleInfo rules_ = new FMEPasswordRuleInfo(Boolean.FALSE, Integer.valueOf(8), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
	private boolean resetEnabled_;
	private String publicUrl_ = "";
	private String emailSubject_ = "Password reset";

	synchronized IFMEPasswordRuleInfo rules() {
		return rules_;
	}

	synchronized void rules(IFMEPasswordRuleInfo rules) {
		rules_ = rules;
	}

	synchronized boolean resetEnabled() {
		return resetEnabled_;
	}

	synchronized void resetEnabled(boolean enabled) {
		resetEnabled_ = enabled;
	}

	synchronized String publicUrl() {
		return publicUrl_;
	}

	synchronized String emailSubject() {
		return emailSubject_;
	}

	synchronized void reset(String publicUrl, String emailSubject) {
		publicUrl_ = publicUrl;
		emailSubject_ = emailSubject;
	}
}
