package COM.elrolix.webservices.fmerest.v2.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractGenericConnection;

import java.util.List;
import java.util.Map;

/**
 * Adapts the FME Server based IFMEServerDeploymentSession.
 */
public class DeploymentConnection extends AbstractGenericConnection<IFMEServerDeploymentSession> {

	/**
	 * All calls delegate to this session through the base class; no results are cached here, so
	 * each method makes its own session call.
	 */
	public DeploymentConnection(IFMEServerDeploymentSession session) {
		super(session);
	}

	/**
	 * Obtains the deployment information from the connected instance.
	 * 
	 * @return IFMEServerDeploymentInfo object.
	 * @throws FMEServerException
	 */
	public IFMEServerDeploymentInfo getDeploymentInfo() throws FMEServerException {
		return super.getSession().getDeploymentInfo();
	}

	/**
	 * Tests for the existence of the Node with the specified name on the
	 * connected deployment manager instance.
	 * 
	 * @param name
	 * @return True if the node with the specified name exists.
	 * @throws FMEServerException
	 */
	public boolean nodeExists(String name) throws FMEServerException {
		// Asks the session's nodeExists; registration is queried separately through
		// isNodeRegistered, and this class does not combine the two.
		return super.getSession().nodeExists(name);
	}

	/**
	 * Returns a list of FMEServerNodeInfo objects. See {@link #getNodeInfo(String)}.
	 * 
	 * @param directives
	 * @return A List of IFMEServerNodeInfo objects retrieved using the specified
	 *         filter
	 * @throws FMEServerException
	 */
	public List<IFMEServerNodeInfo> getNodeInfos(Map<String, String> directives) throws FMEServerException {
		// The directives map is passed through unchanged, so which filter keys are accepted and
		// what they mean is decided by the session, not by this class.
		return super.getSession().getNodeInfos(directives);
	}

	/**
	 * Retrieves the number of node info objects matching the specified filter.
	 * 
	 * @param directives
	 * @return the number of node info objects matching the specified filter
	 * @throws FMEServerException
	 */
	public long getNumNodes(Map<String, String> directives) throws FMEServerException {
		// Takes the same kind of directives map as getNodeInfos, so a count and a listing can be
		// requested with one filter.
		return super.getSession().getNumNodes(directives);
	}

	/**
	 * Retrieves node info for the specified FME Server Node name.
	 * 
	 * @param name
	 * @return node info for the specified name
	 * @throws FMEServerException
	 */
	public IFMEServerNodeInfo getNodeInfo(String name) throws FMEServerException {
		return super.getSession().getNodeInfo(name);
	}

	/**
	 * Adds node info for the specified node info object.
	 * 
	 * @param node
	 * @throws FMEServerException
	 */
	public void addNode(IFMEServerNodeInfo node) throws FMEServerException {
		super.getSession().addNode(node);
	}

	/**
	 * Removes the specified named Node from the connected deployment manager
	 * instance.
	 * 
	 * @param name
	 * @return True if removed
	 * @throws FMEServerException
	 */
	public boolean removeNode(String name) throws FMEServerException {
		return super.getSession().removeNode(name);
	}

	/**
	 * True if already registered
	 * 
	 * @param name
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean isNodeRegistered(String name) throws FMEServerException {
		return super.getSession().isNodeRegistered(name);
	}

	/**
	 * Registers a node with the specified name.
	 * 
	 * @param name
	 * @throws FMEServerException
	 */
	public void registerNode(String name) throws FMEServerException {
		super.getSession().registerNode(name);
	}

	/**
	 * Deregisters the specified node with given name from the
	 * connected Deployment Manager instance.
	 * 
	 * @param name
	 * @return True if deregistered
	 * @throws FMEServerException
	 */
	public boolean deregisterNode(String name) throws FMEServerException {
		return super.getSession().deregisterNode(name);
	}

	/**
	 * Creates an instance of ServerNodeInfo with the specified parameters.
	 * 
	 * @param name
	 * @param description
	 * @param host
	 * @param coreAdminPort
	 * @param engineAdminPort
	 * @return ServerNodeInfo object
	 */
	public IFMEServerNodeInfo createServerNodeInfo(String name, String description, String host, int coreAdminPort, int engineAdminPort) {
		// Only builds the info object and declares no FMEServerException; this method does not
		// call addNode, so a caller wanting the node stored passes the result there.
		return getSession().createServerNodeInfo(name, description, host, coreAdminPort, engineAdminPort);
	}

}
