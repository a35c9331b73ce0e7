// Stands in for the core server client API interface IFMETopic, as the web tier calls it.
package COM.elrolix.fmeserver.api.notification;

public interface IFMETopic {
	String getDescription();
	String getName();
	String getOwner();
	boolean isShareable();
}
