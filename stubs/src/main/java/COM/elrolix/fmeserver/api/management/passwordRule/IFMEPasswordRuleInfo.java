// Stands in for the core server client API interface IFMEPasswordRuleInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.passwordRule;

public interface IFMEPasswordRuleInfo {
	boolean canContainUsername();
	int getMinimumLength();
	boolean isEnabled();
	boolean isLowercaseRequired();
	boolean isSpecialCharacterOrNumberRequired();
	boolean isUppercaseRequired();
}
