// Stands in for the core server client API interface IFMEQueueNodeInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

public interface IFMEQueueNodeInfo {
	int getFailoverOrder();
	String getHost();
	boolean getIsActive();
	String getName();
	int getPort();
}
