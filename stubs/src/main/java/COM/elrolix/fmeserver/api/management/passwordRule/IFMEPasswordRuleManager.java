// Stands in for the core server client API interface IFMEPasswordRuleManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.passwordRule;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEPasswordRuleManager {
	void enablePasswordRules(boolean enable) throws FMEServerException;
	IFMEPasswordRuleInfo getInfo() throws FMEServerException;
	void updatePasswordRuleInfo(IFMEPasswordRuleInfo passwordRuleInfo) throws FMEServerException;
}
