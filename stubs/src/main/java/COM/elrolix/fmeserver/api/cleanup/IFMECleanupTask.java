// Stands in for the core server client API interface IFMECleanupTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMECleanupTask {
	String getCategory();
	String getDescription();
	boolean getIsEnabled();
	String getName();
	IFMECleanupTask.Type getType();
	void setIsEnabled(boolean enabled);
	public static enum Type {
		DeleteAutomationLogs, DeleteExpiredTokens, DeleteFiles, DeleteJobs, DeleteSystemEvents
	}
}
