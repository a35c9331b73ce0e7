// Stands in for the core server client API interface IFMEAutomationManualParameter, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

public interface IFMEAutomationManualParameter {
}
