// Stands in for the core server client API interface IFMEPublicationStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.relay;

public interface IFMEPublicationStatus {
	String getStatusMsg();
	boolean isSuccess();
}
