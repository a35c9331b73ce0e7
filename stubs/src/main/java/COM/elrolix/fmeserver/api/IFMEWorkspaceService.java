// Stands in for the core server client API interface IFMEWorkspaceService, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEWorkspaceService {
	IFMEService getService();
	IFMEWorkspaceSummary getWorkspaceSummary();
}
