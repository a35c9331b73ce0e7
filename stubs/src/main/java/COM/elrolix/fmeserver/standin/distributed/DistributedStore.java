// Stands in for the core server's deployment records: its nodes and the processes each node runs.
package COM.elrolix.fmeserver.standin.distributed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessExecParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessMonitorParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;

/**
 * The deployment "localhost" with one registered node, "localhost" (core admin port 7071, engine
 * admin port 7500), and the processes of each node by name: a copy of the process configuration
 * and the state it was last started or stopped to.
 */
public class DistributedStore {
	static final String kLocal = "localhost";

	final Map<String, Node> nodes_ = new LinkedHashMap<String, Node>();
	/** The processes of each node, by node name; a node's list is filled on its first use. */
	final Map<String, Map<String, Process>> processes_ = new LinkedHashMap<String, Map<String, Process>>();

	public DistributedStore() {
		Node local = new Node(kLocal, "The node of this server", kLocal, 7071, 7500);
		local.registered_ = true;
		nodes_.put(kLocal, local);
	}

	synchronized Node nodeByHost(String host) {
		for (Node node : nodes_.values()) {
			if (node.host_.equalsIgnoreCase(host)) {
				return node;
			}
		}
		return null;
	}

	synchronized List<Node> nodes() {
		return new ArrayList<Node>(nodes_.values());
	}

	static class Node {
		final String name_;
		final String description_;
		final String host_;
		final int coreAdminPort_;
		final int engineAdminPort_;
		boolean registered_;

		Node(String name, String description, String host, int coreAdminPort, int engineAdminPort) {
			name_ = name;
			description_ = description;
			host_ = host;
			coreAdminPort_ = coreAdminPort;
			engineAdminPort_ = engineAdminPort;
		}
	}

	static class Process {
		final IFMEProcessConfig config_;
		FMEProcessState state_;
		String message_;

		Process(IFMEProcessConfig config, FMEProcessState state, String message) {
			config_ = config;
			state_ = state;
			message_ = message;
		}

		FMEEngineType engineType() {
			String command = config_.getExecParams() == null ? null : config_.getExecParams().getStartParams().get("FME_START_CMD");
			return command != null && command.contains("-ENGINE_TYPE DYNAMIC") ? FMEEngineType.DYNAMIC : FMEEngineType.STANDARD;
		}
	}

	/** A detached copy of a process configuration. */
	static IFMEProcessConfig copy(IFMEProcessConfig config) {
		FMEProcessExecParams exec = config.getExecParams() == null ? new FMEProcessExecParams(null, null)
			: new FMEProcessExecParams(config.getExecParams().getStartParams(), config.getExecParams().getStopParams());
		FMEProcessMonitorParams monitor = config.getMonitoringParams() == null ? new FMEProcessMonitorParams(false, 3, 0, 60, 0, 0)
			: new FMEProcessMonitorParams(config.getMonitoringParams().getLogProcessOutput(), config.getMonitoringParams().getMaxNumStartAttempts(),
				config.getMonitoringParams().getContinualAttempts(), config.getMonitoringParams().getWaitForStartupTimeout(),
				config.getMonitoringParams().getNoRestartReturnValue(), config.getMonitoringParams().getMonitorPort());
		return new FMEProcessConfig(config.getName(), config.getDescription(), config.getType(), exec, monitor);
	}
}
