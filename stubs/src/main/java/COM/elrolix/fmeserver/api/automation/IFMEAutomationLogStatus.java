// Stands in for the core server client API interface IFMEAutomationLogStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

public interface IFMEAutomationLogStatus {
	int getNumErrors();
	int getNumWarnings();
}
