// Stands in for the core server client API interface IFMEDeleteJobHistoryTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteJobHistoryTask extends IFMECleanupTask {
	long getMaxJobAge();
}
