// Stands in for the core server: a session to the deployment: its nodes.
package COM.elrolix.fmeserver.standin.distributed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerDeploymentSession;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeInfo;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * A session to the deployment; init signs the caller in like a server session. Nodes are kept by
 * name and registered or not; a node's host names it for node sessions. The directive NODE_FILTER
 * REGISTERED lists only registered nodes. A missing node answers null or false, a duplicate raises
 * CONFLICT; removing a node also de-registers it.
 */
public class StandInDeploymentSession implements IFMEServerDeploymentSession {
	private boolean connected_;

	public StandInDeploymentSession() {
	}

	private static DistributedStore store() {
		return StandInState.get().getStore(DistributedStore.class, DistributedStore::new);
	}

	public void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		new StandInSession().init(connectionInfo, directives);
		connected_ = true;
	}

	/** Closes the session; its pool calls this at check-in. */
	public void disconnect() {
		connected_ = false;
	}

	private DistributedStore connected() throws FMEServerException {
		if (!connected_) {
			throw Records.communication("The deployment session is not connected");
		}
		return store();
	}

	public void addNode(IFMEServerNodeInfo node) throws FMEServerException {
		DistributedStore store = connected();
		Records.name(node.getName(), "node name");
		Records.name(node.getHost(), "node host");
		synchronized (store) {
			if (store.nodes_.containsKey(node.getName())) {
				throw Records.conflict("The node \"{0}\" already exists", node.getName());
			}
			if (store.nodeByHost(node.getHost()) != null) {
				throw Records.conflict("A node on the host \"{0}\" already exists", node.getHost());
			}
			int corePort = node instanceof NodeInfo ? ((NodeInfo) node).node_.coreAdminPort_ : 0;
			store.nodes_.put(node.getName(), new DistributedStore.Node(node.getName(), node.getDescription(), node.getHost(), corePort, node.getEngineAdminPort()));
		}
	}

	public IFMEServerNodeInfo createServerNodeInfo(String name, String description, String host, int coreAdminPort, int engineAdminPort) {
		return new NodeInfo(new DistributedStore.Node(name, description, host, coreAdminPort, engineAdminPort));
	}

	private boolean register(String name, boolean registered) throws FMEServerException {
		DistributedStore store = connected();
		synchronized (store) {
			DistributedStore.Node node = store.nodes_.get(name);
			if (node == null) {
				return false;
			}
			node.registered_ = registered;
			return true;
		}
	}

	public boolean deregisterNode(String name) throws FMEServerException {
		return register(name, false);
	}

	public IFMEServerDeploymentInfo getDeploymentInfo() throws FMEServerException {
		connected();
		return new IFMEServerDeploymentInfo() {
			public String getDescription() {
				return "The deployment of this server";
			}

			public String getName() {
				return DistributedStore.kLocal;
			}
		};
	}

	public IFMEServerNodeInfo getNodeInfo(String name) throws FMEServerException {
		DistributedStore store = connected();
		synchronized (store) {
			DistributedStore.Node node = store.nodes_.get(name);
			return node == null ? null : new NodeInfo(node);
		}
	}

	private List<IFMEServerNodeInfo> nodes(Map<String,String> directives) throws FMEServerException {
		boolean registeredOnly = directives != null && "REGISTERED".equals(directives.get("NODE_FILTER"));
		List<IFMEServerNodeInfo> list = new ArrayList<IFMEServerNodeInfo>();
		for (DistributedStore.Node node : connected().nodes()) {
			if (!registeredOnly || node.registered_) {
				list.add(new NodeInfo(node));
			}
		}
		return list;
	}

	public List<IFMEServerNodeInfo> getNodeInfos(Map<String,String> directives) throws FMEServerException {
		return nodes(directives);
	}

	public long getNumNodes(Map<String,String> directives) throws FMEServerException {
		return nodes(directives).size();
	}

	public boolean isNodeRegistered(String name) throws FMEServerException {
		DistributedStore store = connected();
		synchronized (store) {
			DistributedStore.Node node = store.nodes_.get(name);
			return node != null && node.registered_;
		}
	}

	public boolean nodeExists(String name) throws FMEServerException {
		DistributedStore store = connected();
		synchronized (store) {
			return store.nodes_.containsKey(name);
		}
	}

	public void registerNode(String name) throws FMEServerException {
		if (!register(name, true)) {
			throw Records.notFound("The node \"{0}\" does not exist", name);
		}
	}

	public boolean removeNode(String name) throws FMEServerException {
		DistributedStore store = connected();
		synchronized (store) {
			DistributedStore.Node node = store.nodes_.get(name);
			if (node == null) {
				return false;
			}
			store.processes_.remove(name);
			return store.nodes_.remove(name) != null;
		}
	}

	private static class NodeInfo implements IFMEServerNodeInfo {
		final DistributedStore.Node node_;

		NodeInfo(DistributedStore.Node node) {
			node_ = node;
		}

		public String getDescription() {
			return node_.description_;
		}

		public int getEngineAdminPort() {
			return node_.engineAdminPort_;
		}

		public String getHost() {
			return node_.host_;
		}

		public String getName() {
			return node_.name_;
		}
	}
}
