// Stands in for the core server client API interface IFMEProjectStatusMessage, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

public interface IFMEProjectStatusMessage {
	IFMEProjectItem getItem();
	String getMessage();
}
