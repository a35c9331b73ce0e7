// Stands in for the core server client API enum FMEAutomationLoggingMode, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

public enum FMEAutomationLoggingMode {
	FILE, DB
}
