// Stands in for the core server client API interface IFMEServerDeploymentSession, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;
import java.util.Map;

public interface IFMEServerDeploymentSession {
	void addNode(IFMEServerNodeInfo node) throws FMEServerException;
	IFMEServerNodeInfo createServerNodeInfo(String name, String description, String host, int coreAdminPort, int engineAdminPort);
	boolean deregisterNode(String name) throws FMEServerException;
	IFMEServerDeploymentInfo getDeploymentInfo() throws FMEServerException;
	IFMEServerNodeInfo getNodeInfo(String name) throws FMEServerException;
	List<IFMEServerNodeInfo> getNodeInfos(Map<String,String> directives) throws FMEServerException;
	long getNumNodes(Map<String,String> directives) throws FMEServerException;
	boolean isNodeRegistered(String name) throws FMEServerException;
	boolean nodeExists(String name) throws FMEServerException;
	void registerNode(String name) throws FMEServerException;
	boolean removeNode(String name) throws FMEServerException;
}
