// Stands in for the core server: the engine-manager and queue nodes.
package COM.elrolix.fmeserver.standin.transformationconfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.transformation.IFMEEngineManagerNodeInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMEQueueNodeStatus;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationConfigurationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * One engine manager node runs here: "localhost", the leader, whose standard engines are the
 * transformation manager's engines. Queue nodes are kept as added; the first one is the active
 * queue, the others its failovers in order. A queue node test opens a connection to its host and
 * port.
 */
public class StandInTransformationConfigurationManager implements IFMETransformationConfigurationManager {
	/** The engine manager node of this stand-in, named as the web applications' settings name the host. */
	static final String kLocalNode = "localhost";
	private static final int kNodeTimeoutSeconds = 60;
	private static final int kTestTimeoutMillis = 3000;

	private final StandInSession session_;

	public StandInTransformationConfigurationManager(StandInSession session) {
		session_ = session;
	}

	private static TransformationConfigStore store() {
		return StandInState.get().getStore(TransformationConfigStore.class, TransformationConfigStore::new);
	}

	public void addQueueNode(String name, String host, int port) throws FMEServerException {
		Records.user(session_);
		Records.name(name, "queue node name");
		Records.name(host, "queue node host");
		if (port <= 0 || port > 65535) {
			throw Records.unprocessable("The port {0} of queue node \"{1}\" is not valid", Integer.toString(port), name);
		}
		if (!store().add(new TransformationConfigStore.QueueNode(name, host, port))) {
			throw Records.conflict("The queue node \"{0}\" already exists", name);
		}
	}

	public List<IFMEEngineManagerNodeInfo> getEngineManagerNodes() throws FMEServerException {
		int engines = (int) StandInSession.internal().getTransformationManager().getNumFMEEngines(null);
		List<TransformationConfigStore.QueueNode> queues = store().list();
		String queue = queues.isEmpty() ? "" : queues.get(0).name_;
		return Collections.<IFMEEngineManagerNodeInfo>singletonList(new EngineManagerNode(kLocalNode, engines, queue));
	}

	public IFMEQueueNodeInfo getQueueNode(String name) throws FMEServerException {
		TransformationConfigStore.QueueNode node = store().get(name);
		if (node == null) {
			throw Records.notFound("The queue node \"{0}\" does not exist", name);
		}
		return new QueueNodeInfo(node, store().order(name));
	}

	public List<IFMEQueueNodeInfo> getQueueNodes() throws FMEServerException {
		List<IFMEQueueNodeInfo> list = new ArrayList<IFMEQueueNodeInfo>();
		int order = 1;
		for (TransformationConfigStore.QueueNode node : store().list()) {
			list.add(new QueueNodeInfo(node, order++));
		}
		return list;
	}

	public void removeQueueNode(String name) throws FMEServerException {
		Records.user(session_);
		if (!store().remove(name)) {
			throw Records.notFound("The queue node \"{0}\" does not exist", name);
		}
	}

	public IFMEQueueNodeStatus testQueueNode(String name, String host, int port) throws FMEServerException {
		Records.user(session_);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), kTestTimeoutMillis);
			return new QueueNodeStatus(true, "The queue node \"" + name + "\" at " + host + ":" + port + " answers");
		} catch (IOException | IllegalArgumentException e) {
			return new QueueNodeStatus(false, "Cannot reach the queue node \"" + name + "\" at " + host + ":" + port + ": " + e.getMessage());
		}
	}

	private static class EngineManagerNode implements IFMEEngineManagerNodeInfo {
		private final String name_;
		private final int engines_;
		private final String queue_;
		private final Date modified_ = new Date();

		EngineManagerNode(String name, int engines, String queue) {
			name_ = name;
			engines_ = engines;
			queue_ = queue;
		}

		public String getCurrentJobQueueQueueNodeName() {
			return queue_;
		}

		public String getCurrentJobRouterQueueNodeName() {
			return queue_;
		}

		public long getExpiry() {
			return modified_.getTime() + kNodeTimeoutSeconds * 1000L;
		}

		public Date getExpiryDate() {
			return new Date(getExpiry());
		}

		public Date getModifiedDate() {
			return new Date(modified_.getTime());
		}

		public String getName() {
			return name_;
		}

		public int getNumStandardEngines() {
			return engines_;
		}

		public String getStatus() {
			return "ACTIVE";
		}

		public int getTimeout() {
			return kNodeTimeoutSeconds;
		}

		public boolean isLeader() {
			return true;
		}
	}

	private static class QueueNodeInfo implements IFMEQueueNodeInfo {
		private final TransformationConfigStore.QueueNode node_;
		private final int order_;

		QueueNodeInfo(TransformationConfigStore.QueueNode node, int order) {
			node_ = node;
			order_ = order;
		}

		public int getFailoverOrder() {
			return order_;
		}

		public String getHost() {
			return node_.host_;
		}

		public boolean getIsActive() {
			return order_ == 1;
		}

		public String getName() {
			return node_.name_;
		}

		public int getPort() {
			return node_.port_;
		}
	}

	private static class QueueNodeStatus implements IFMEQueueNodeStatus {
		private final boolean success_;
		private final String message_;

		QueueNodeStatus(boolean success, String message) {
			success_ = success;
			message_ = message;
		}

		public String getStatusMsg() {
			return message_;
		}

		public boolean isSuccess() {
			return success_;
		}
	}
}
