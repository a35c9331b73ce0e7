// Stands in for the core server client API interface IFMEDeleteExpiredTokenTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteExpiredTokenTask extends IFMECleanupTask {
	long getMaxExpiredTokenAge();
}
