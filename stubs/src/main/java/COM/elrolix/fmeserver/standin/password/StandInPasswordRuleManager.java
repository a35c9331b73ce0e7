// Stands in for the core server: the password rules.
package COM.elrolix.fmeserver.standin.password;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.passwordRule.FMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleInfo;
import COM.elrolix.fmeserver.api.management.passwordRule.IFMEPasswordRuleManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/** The rules a new password must meet, and whether they are enforced. */
public class StandInPasswordRuleManager implements IFMEPasswordRuleManager {
	private final StandInSession session_;

	public StandInPasswordRuleManager(StandInSession session) {
		session_ = session;
	}

	static PasswordStore store() {
		return StandInState.get().getStore(PasswordStore.class, PasswordStore::new);
	}

	public void enablePasswordRules(boolean enable) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			IFMEPasswordRuleInfo rules = store().rules();
			store().rules(new FMEPasswordRuleInfo(Boolean.valueOf(enable), Integer.valueOf(rules.getMinimumLength()), Boolean.valueOf(rules.isUppercaseRequired()),
				Boolean.valueOf(rules.isLowercaseRequired()), Boolean.valueOf(rules.isSpecialCharacterOrNumberRequired()), Boolean.valueOf(rules.canContainUsername())));
		}
	}

	public IFMEPasswordRuleInfo getInfo() throws FMEServerException {
		return store().rules();
	}

	public void updatePasswordRuleInfo(IFMEPasswordRuleInfo passwordRuleInfo) throws FMEServerException {
		Records.user(session_);
		if (passwordRuleInfo == null) {
			throw Records.unprocessable("The password rules must be given");
		}
		if (passwordRuleInfo.getMinimumLength() < 1) {
			throw Records.unprocessable("The minimum password length must be at least 1, not {0}", Integer.toString(passwordRuleInfo.getMinimumLength()));
		}
		store().rules(passwordRuleInfo);
	}

	/** Why a password breaks the enforced rules, or null when it meets them (or none are enforced). */
	public static String check(IFMEPasswordRuleInfo rules, String userName, String password) {
		if (!rules.isEnabled()) {
			return null;
		}
		if (password == null || password.length() < rules.getMinimumLength()) {
			return "The password must have at least " + rules.getMinimumLength() + " characters";
		}
		if (rules.isUppercaseRequired() && password.equals(password.toLowerCase())) {
			return "The password must contain an uppercase letter";
		}
		if (rules.isLowercaseRequired() && password.equals(password.toUpperCase())) {
			return "The password must contain a lowercase letter";
		}
		if (rules.isSpecialCharacterOrNumberRequired() && password.chars().allMatch(Character::isLetter)) {
			return "The password must contain a number or a special character";
		}
		if (!rules.canContainUsername() && userName != null && !userName.isEmpty() && password.toLowerCase().contains(userName.toLowerCase())) {
			return "The password must not contain the user name";
		}
		return null;
	}
}
