// Stands in for the core server: a session to one node of the deployment: process configs and processes.
package COM.elrolix.fmeserver.standin.distributed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessExecParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessMonitorParams;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * A session to the node whose host the connection info names; init signs the caller in like a
 * server session. The node's processes are kept as configured: starting or stopping one records
 * the state STARTED or STOPPED, and a running process cannot lose its configuration. The local
 * node starts with one started ENGINE process per engine of the transformation manager. Lookups of
 * a missing process answer null; a duplicate configuration raises CONFLICT.
 */
public class StandInNodeSession implements IFMEServerNodeSession {
	private String node_;
	private boolean connected_;

	public StandInNodeSession() {
	}

	private static DistributedStore store() {
		return StandInState.get().getStore(DistributedStore.class, DistributedStore::new);
	}

	/** Signs in and binds the session to the node on the info's host; COMMUNICATION when no node is there. */
	public void init(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		new StandInSession().init(connectionInfo, directives);
		DistributedStore.Node node = store().nodeByHost(connectionInfo.getHost());
		if (node == null) {
			throw Records.communication("There is no node of the deployment at {0}", connectionInfo.getHost());
		}
		node_ = node.name_;
		connected_ = true;
	}

	/** The node's processes, filled on first use. */
	private Map<String, DistributedStore.Process> processes() throws FMEServerException {
		if (!connected_) {
			throw Records.communication("The node session is not connected");
		}
		DistributedStore store = store();
		synchronized (store) {
			Map<String, DistributedStore.Process> processes = store.processes_.get(node_);
			if (processes == null) {
				processes = new LinkedHashMap<String, DistributedStore.Process>();
				if (node_.equals(DistributedStore.kLocal)) {
					for (IFMEEngine engine : StandInSession.internal().getTransformationManager().getFMEEngines(null)) {
						IFMEProcessConfig config = template(FMEProcessType.ENGINE);
						config.setName(engine.getFMEInstanceName());
						processes.put(config.getName(), new DistributedStore.Process(config, FMEProcessState.STARTED, "Started"));
					}
				}
				store.processes_.put(node_, processes);
			}
			return processes;
		}
	}

	private static IFMEProcessConfig template(FMEProcessType type) {
		Map<String, String> start = new LinkedHashMap<String, String>();
		if (type == FMEProcessType.ENGINE) {
			start.put("FME_START_CMD", "fme APPLICATION_SERVER -ENGINE_TYPE STANDARD");
			return new FMEProcessConfig("Engine", "An engine", type, new FMEProcessExecParams(start, null), new FMEProcessMonitorParams(false, 3, 0, 60, 0, 0));
		}
		start.put("FME_START_CMD", "fmeserver");
		return new FMEProcessConfig("System", "A system process of the server", type, new FMEProcessExecParams(start, null), new FMEProcessMonitorParams(false, 3, 0, 60, 0, 0));
	}

	public void addProcessConfig(IFMEProcessConfig engineConfig) throws FMEServerException {
		if (engineConfig == null || engineConfig.getType() == null) {
			throw Records.unprocessable("The process configuration must be given with its type");
		}
		Records.name(engineConfig.getName(), "process name");
		synchronized (store()) {
			Map<String, DistributedStore.Process> processes = processes();
			if (processes.containsKey(engineConfig.getName())) {
				throw Records.conflict("The process configuration \"{0}\" already exists", engineConfig.getName());
			}
			processes.put(engineConfig.getName(), new DistributedStore.Process(DistributedStore.copy(engineConfig), FMEProcessState.STOPPED, "Not started"));
		}
	}

	public void close() throws FMEServerException {
		disconnect();
	}

	public void disconnect() throws FMEServerException {
		connected_ = false;
	}

	public IFMEProcessConfig getProcessConfig(String name) throws FMEServerException {
		synchronized (store()) {
			DistributedStore.Process process = processes().get(name);
			return process == null ? null : DistributedStore.copy(process.config_);
		}
	}

	public IFMEProcessConfig getProcessConfigTemplate(FMEProcessType processType) throws FMEServerException {
		return processType == null ? null : template(processType);
	}

	public List<IFMEProcessConfig> getProcessConfigTemplates() throws FMEServerException {
		List<IFMEProcessConfig> templates = new ArrayList<IFMEProcessConfig>();
		for (FMEProcessType type : FMEProcessType.values()) {
			templates.add(template(type));
		}
		return templates;
	}

	public List<IFMEProcessConfig> getProcessConfigs() throws FMEServerException {
		return getProcessConfigsByType(null);
	}

	public List<IFMEProcessConfig> getProcessConfigsByType(FMEProcessType processType) throws FMEServerException {
		List<IFMEProcessConfig> list = new ArrayList<IFMEProcessConfig>();
		synchronized (store()) {
			for (DistributedStore.Process process : processes().values()) {
				if (processType == null || process.config_.getType() == processType) {
					list.add(DistributedStore.copy(process.config_));
				}
			}
		}
		return list;
	}

	public IFMEProcessInfo getProcessInfo(String name) throws FMEServerException {
		synchronized (store()) {
			DistributedStore.Process process = processes().get(name);
			return process == null ? null : new ProcessInfo(process);
		}
	}

	public List<IFMEProcessInfo> getProcessInfos() throws FMEServerException {
		return getProcessInfosByType(null);
	}

	public List<IFMEProcessInfo> getProcessInfosByType(FMEProcessType processType) throws FMEServerException {
		List<IFMEProcessInfo> list = new ArrayList<IFMEProcessInfo>();
		synchronized (store()) {
			for (DistributedStore.Process process : processes().values()) {
				if (processType == null || process.config_.getType() == processType) {
					list.add(new ProcessInfo(process));
				}
			}
		}
		return list;
	}

	public boolean processConfigExists(String name) throws FMEServerException {
		synchronized (store()) {
			return processes().containsKey(name);
		}
	}

	public boolean removeProcessConfig(String name) throws FMEServerException {
		synchronized (store()) {
			DistributedStore.Process process = processes().get(name);
			if (process == null) {
				return false;
			}
			if (process.state_ == FMEProcessState.STARTED) {
				throw Records.conflict("The process \"{0}\" runs: stop it before removing its configuration", name);
			}
			record(process, null);
			return processes().remove(name) != null;
		}
	}

	public void removeProcessConfigs() throws FMEServerException {
		removeProcessConfigsByType(null);
	}

	public void removeProcessConfigsByType(FMEProcessType processType) throws FMEServerException {
		synchronized (store()) {
			for (DistributedStore.Process process : new ArrayList<DistributedStore.Process>(processes().values())) {
				if (processType == null || process.config_.getType() == processType) {
					removeProcessConfig(process.config_.getName());
				}
			}
		}
	}

	private void setState(String name, FMEProcessState state, String message) throws FMEServerException {
		synchronized (store()) {
			DistributedStore.Process process = processes().get(name);
			if (process == null) {
				throw Records.notFound("The process \"{0}\" does not exist", name);
			}
			process.state_ = state;
			process.message_ = message;
			record(process, state);
		}
	}

	/** The core server records the engines its nodes run (a null state: the engine is removed). */
	private void record(DistributedStore.Process process, FMEProcessState state) {
		if (process.config_.getType() == FMEProcessType.ENGINE) {
			StandInRecorder.engine(store().nodes_.get(node_).host_, process.config_.getName(), process.engineType(), state);
		}
	}

	private void setStates(FMEProcessType processType, FMEProcessState state, String message) throws FMEServerException {
		synchronized (store()) {
			for (DistributedStore.Process process : processes().values()) {
				if (processType == null || process.config_.getType() == processType) {
					process.state_ = state;
					process.message_ = message;
					record(process, state);
				}
			}
		}
	}

	public void startProcess(String name) throws FMEServerException {
		setState(name, FMEProcessState.STARTED, "Started");
	}

	public void startProcesses() throws FMEServerException {
		setStates(null, FMEProcessState.STARTED, "Started");
	}

	public void startProcessesByType(FMEProcessType processType) throws FMEServerException {
		setStates(processType, FMEProcessState.STARTED, "Started");
	}

	public void stopProcess(String name) throws FMEServerException {
		setState(name, FMEProcessState.STOPPED, "Stopped");
	}

	public void stopProcesses() throws FMEServerException {
		setStates(null, FMEProcessState.STOPPED, "Stopped");
	}

	public void stopProcessesByType(FMEProcessType processType) throws FMEServerException {
		setStates(processType, FMEProcessState.STOPPED, "Stopped");
	}

	private static class ProcessInfo implements IFMEProcessInfo {
		private final String name_;
		private final String description_;
		private final FMEProcessType type_;
		private final FMEEngineType engineType_;
		private final FMEProcessState state_;
		private final String message_;

		ProcessInfo(DistributedStore.Process process) {
			name_ = process.config_.getName();
			description_ = process.config_.getDescription();
			type_ = process.config_.getType();
			engineType_ = process.engineType();
			state_ = process.state_;
			message_ = process.message_;
		}

		public String getDescription() {
			return description_;
		}

		public FMEEngineType getEngineType() {
			return engineType_;
		}

		public String getName() {
			return name_;
		}

		public FMEProcessState getState() {
			return state_;
		}

		public String getStatusMessage() {
			return message_;
		}

		public FMEProcessType getType() {
			return type_;
		}
	}
}
