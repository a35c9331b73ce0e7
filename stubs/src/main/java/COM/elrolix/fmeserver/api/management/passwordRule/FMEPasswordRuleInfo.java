// Stands in for the core server client API class FMEPasswordRuleInfo: the rules a new password must meet.
package COM.elrolix.fmeserver.api.management.passwordRule;

public class FMEPasswordRuleInfo implements IFMEPasswordRuleInfo {
	private final boolean isEnabled_;
	private final int minimumLength_;
	private final boolean isUppercaseRequired_;
	private final boolean isLowercaseRequired_;
	private final boolean isSpecialCharacterOrNumberRequired_;
	private final boolean canContainUsername_;

	public FMEPasswordRuleInfo(Boolean enabled, Integer minimumLength, Boolean uppercaseRequired, Boolean lowercaseRequired, Boolean specialCharacterOrNumberRequired, Boolean canContainUsername) {
		isEnabled_ = Boolean.TRUE.equals(enabled);
		minimumLength_ = minimumLength == null ? 0 : minimumLength.intValue();
		isUppercaseRequired_ = Boolean.TRUE.equals(uppercaseRequired);
		isLowercaseRequired_ = Boolean.TRUE.equals(lowercaseRequired);
		isSpecialCharacterOrNumberRequired_ = Boolean.TRUE.equals(specialCharacterOrNumberRequired);
		canContainUsername_ = Boolean.TRUE.equals(canContainUsername);
	}

	public boolean isEnabled() {
		return isEnabled_;
	}

	public int getMinimumLength() {
		return minimumLength_;
	}

	public boolean isUppercaseRequired() {
		return isUppercaseRequired_;
	}

	public boolean isLowercaseRequired() {
		return isLowercaseRequired_;
	}

	public boolean isSpecialCharacterOrNumberRequired() {
		return isSpecialCharacterOrNumberRequired_;
	}

	public boolean canContainUsername() {
		return canContainUsername_;
	}
}
