// Stands in for the core server client API interface IFMEQueueNodeStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

public interface IFMEQueueNodeStatus {
	String getStatusMsg();
	boolean isSuccess();
}
