// Stands in for the core server client API interface IFMEDeleteSystemEventHistoryTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteSystemEventHistoryTask extends IFMECleanupTask {
	long getMaxSystemEventAge();
}
