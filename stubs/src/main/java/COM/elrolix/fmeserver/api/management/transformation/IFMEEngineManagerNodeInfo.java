// Stands in for the core server client API interface IFMEEngineManagerNodeInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

import java.util.Date;

public interface IFMEEngineManagerNodeInfo {
	String getCurrentJobQueueQueueNodeName();
	String getCurrentJobRouterQueueNodeName();
	long getExpiry();
	Date getExpiryDate();
	Date getModifiedDate();
	String getName();
	int getNumStandardEngines();
	String getStatus();
	int getTimeout();
	boolean isLeader();
}
