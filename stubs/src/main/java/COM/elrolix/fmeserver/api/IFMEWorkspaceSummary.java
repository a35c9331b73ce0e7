// Stands in for the core server client API interface IFMEWorkspaceSummary, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEWorkspaceSummary {
	String getDescription() throws FMEServerException;
	boolean getIsEnabled() throws FMEServerException;
	String getName();
	String getTitle() throws FMEServerException;
}
