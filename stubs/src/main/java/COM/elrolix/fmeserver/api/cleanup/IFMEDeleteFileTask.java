// Stands in for the core server client API interface IFMEDeleteFileTask, as the web tier calls it.
package COM.elrolix.fmeserver.api.cleanup;

public interface IFMEDeleteFileTask extends IFMECleanupTask {
	String getFileFilter();
	long getMaxFileAge();
	IFMELocation getSource();
}
