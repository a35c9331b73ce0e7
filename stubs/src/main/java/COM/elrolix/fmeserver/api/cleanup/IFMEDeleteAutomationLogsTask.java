// Stands in for the core server client API interface IFMEDeleteAutomationLogsTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteAutomationLogsTask extends IFMECleanupTask {
	long getMaxAge();
}
