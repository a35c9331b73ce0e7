// Stands in for the core server client API interface IFMETransformationConfigurationManager, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.transformation;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMETransformationConfigurationManager {
	void addQueueNode(String name, String host, int port) throws FMEServerException;
	List<IFMEEngineManagerNodeInfo> getEngineManagerNodes() throws FMEServerException;
	IFMEQueueNodeInfo getQueueNode(String name) throws FMEServerException;
	List<IFMEQueueNodeInfo> getQueueNodes() throws FMEServerException;
	void removeQueueNode(String name) throws FMEServerException;
	IFMEQueueNodeStatus testQueueNode(String name, String host, int port) throws FMEServerException;
}
