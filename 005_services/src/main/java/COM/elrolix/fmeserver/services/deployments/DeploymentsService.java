/*
 * Manages deployment nodes and the engine processes on them: node records come from the DAO, and
 * process lists and commands go to each node through the session provider, addressed by host and
 * engine admin port. deleteNode, getProcessInfos and scaleEngines first look the node up and fail
 * with NOT_FOUND if it has no record. Scaling compares how many engines of one type are running
 * with the target, then stops the highest-numbered ones or starts new ones from the node's engine
 * template, numbered after the current highest suffix. Deletion is refused while the node reports
 * any process.
 */
package COM.elrolix.fmeserver.services.deployments;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.deployments.DeploymentsDao;
import COM.elrolix.fmeserver.dataaccess.deployments.models.DeploymentNodeJdbc;
import COM.elrolix.fmeserver.services.common.beans.FMEServerNodeSessionProvider;
import COM.elrolix.fmeserver.services.engines.EngineType;
import COM.elrolix.utility.MessageLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class DeploymentsService {
	public DeploymentsService(DeploymentsDao deploymentsDao, MessageLogger logger,
			FMEServerNodeSessionProvider sessionProvider) {
		deploymentsDao_ = deploymentsDao;
		logger_ = logger;
		sessionProvider_ = sessionProvider;
	}

	public List<DeploymentNode> getNodes(long limit, long offset) {
		return deploymentsDao_.listNodes(limit, offset).stream().map(DeploymentNode::toService).collect(Collectors.toList());
	}

	public long getNumNodes() {
		return deploymentsDao_.getNumNodes();
	}

	public void deleteNode(String name) throws FMEServerException {
		ensureNodeExistsAndNoEnginesStarted(name);
		deploymentsDao_.deleteNode(name);
	}

	/**
	 * Throws UNPROCESSABLE_REQUEST if the node reports any process of any type, and the checked
	 * NOT_FOUND from the lookup if the node has no record. A runtime COMMUNICATION failure is
	 * swallowed, so the delete still goes ahead; any other runtime exception is rethrown.
	 */
	private void ensureNodeExistsAndNoEnginesStarted(String name) throws FMEServerException {
		try {
			List<ProcessInfo> engines = getProcessInfos(name);
			if (!engines.isEmpty()) {
				throw new FMEServerException(FMEServerExceptionType.UNPROCESSABLE_REQUEST,
						logger_.getMessage(MessageConstants.kResEngineHostCannotRemoveWithRunningEngines, new Object[] { name }));
			}
		} catch (FMEServerRuntimeException x) {
			// an unreachable node has no running engines to protect
			if (x.getExceptionType() != FMEServerExceptionType.COMMUNICATION) {
				throw x;
			}
		}
	}

	/**
	 * Returns every process the node reports, engines and system processes alike, unlike the
	 * type-filtered query used for scaling.
	 */
	public List<ProcessInfo> getProcessInfos(String engineNodeName) throws FMEServerException {
		DeploymentNode engineNode = ensureNodeExists(engineNodeName);
		List<IFMEProcessInfo> processInfos = sessionProvider_.send(engineNode.host, engineNode.engineAdminPort, IFMEServerNodeSession::getProcessInfos);
		return processInfos.stream().map(ProcessInfo::toService).collect(Collectors.toList());
	}

	public void scaleEngines(String engineNodeName, EngineType engineType, int numEngines) throws FMEServerException {
		final DeploymentNode targetNode = ensureNodeExists(engineNodeName);
		List<ProcessInfo> activeEngines = getProcessInfosByType(targetNode.host, targetNode.engineAdminPort, engineType);
		// Only engines of the requested type are counted, so engines of the other type are never
		// stopped here.
		if (activeEngines.size() == numEngines) {
			return;
		} else if (activeEngines.size() > numEngines) {
			// Example: three active engines and a target of one gives two to stop.
			int numEnginesToStop = activeEngines.size() - numEngines;
			stopEngines(activeEngines, targetNode.host, targetNode.engineAdminPort, numEnginesToStop);
		} else {
			// The template is fetched fresh from the node, and its start command is set for the
			// type before any engine is added.
			int numEnginesToAdd = numEngines - activeEngines.size();
			IFMEProcessConfig engineTemplate = getEngineTemplate(targetNode.host, targetNode.engineAdminPort);
			updateStartCommandWithEngineType(engineTemplate, engineType);
			addEngines(activeEngines, targetNode.name, targetNode.host, targetNode.engineAdminPort, numEnginesToAdd, engineType,
					engineTemplate);
		}

	}

	private List<ProcessInfo> getProcessInfosByType(String host, int port, EngineType engineType) {
		List<IFMEProcessInfo> processInfos = sessionProvider_.send(host, port, IFMEServerNodeSession::getProcessInfos);
		return processInfos.stream().map(ProcessInfo::toService).filter(processInfo -> processInfo.engineType == engineType)
				.collect(Collectors.toList());
	}

	private IFMEProcessConfig getEngineTemplate(String host, int port) {
		return sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.getProcessConfigTemplate(FMEProcessType.ENGINE));
	}

	/**
	 * Edits FME_START_CMD: if the flag is absent, " -ENGINE_TYPE" plus the type is appended; if it
	 * is present, only the exact text "-ENGINE_TYPE" followed by one space and the opposite type
	 * is swapped, so any other spelling of the flag stays as it was.
	 */
	private void updateStartCommandWithEngineType(IFMEProcessConfig engineTemplate, EngineType engineType) {
		Map<String, String> startParams = engineTemplate.getExecParams().getStartParams();
		String startCommand = startParams.get("FME_START_CMD");
		if (engineType == EngineType.DYNAMIC) {
			if (startCommand.contains("-ENGINE_TYPE")) {
				startCommand = startCommand.replace("-ENGINE_TYPE STANDARD", "-ENGINE_TYPE DYNAMIC");
			} else {
				startCommand = startCommand + " -ENGINE_TYPE DYNAMIC";
			}
		} else {
			if (startCommand.contains("-ENGINE_TYPE")) {
				startCommand = startCommand.replace("-ENGINE_TYPE DYNAMIC", "-ENGINE_TYPE STANDARD");
			} else {
				startCommand = startCommand + " -ENGINE_TYPE STANDARD";
			}
		}
		startParams.put("FME_START_CMD", startCommand);
	}

	/**
	 * Registers the config only if no config of that name exists, then starts the process by name;
	 * registration has to come first because startProcess is given only the name.
	 */
	private void startEngine(String host, int port, IFMEProcessConfig engineConfig) {
		boolean configExists = sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.processConfigExists(engineConfig.getName()));
		if (!configExists) {
			sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.addProcessConfig(engineConfig));
		}
		sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.startProcess(engineConfig.getName()));
	}

	/**
	 * Stops the process and then removes its config, so a later scale-up that reuses the name
	 * registers the config afresh.
	 */
	private void stopEngine(String host, int port, String name) {
		sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.stopProcess(name));
		sessionProvider_.send(host, port, (IFMEServerNodeSession session) -> session.removeProcessConfig(name));
	}

	/**
	 * One template object is reused: each pass renames it and then sends it, so every new engine
	 * gets the same settings under its own name.
	 */
	private void addEngines(List<ProcessInfo> activeEngines, String nodeName, String host, int port, int numEnginesToAdd,
			EngineType engineType, IFMEProcessConfig engineConfig) {
		List<Integer> suffixes = parseEngineSuffixes(activeEngines);
		// Numbering continues after the highest existing suffix and does not fill gaps; engines
		// ending in 1 and 3 with two to add get 4 and 5, and with no engines they get 1 and 2.
		int baseSuffix = suffixes.isEmpty() ? 0 : Collections.max(suffixes);
		for (int i = 1; i <= numEnginesToAdd; ++i) {
			engineConfig.setName(generateEngineName(nodeName, engineType, baseSuffix + i));
			engineConfig.setDescription("Created from REST API V4");
			startEngine(host, port, engineConfig);
		}
	}

	/**
	 * Stops the engines with the largest trailing numbers; Engine1, Engine2 and Engine3 with two
	 * to stop gives subList(1, 3), so Engine2 and Engine3 are stopped.
	 */
	private void stopEngines(List<ProcessInfo> activeEngines, String host, int port, int numEnginesToStop) {
		List<String> names = sortEngineNames(activeEngines);
		List<String> namesToStop = names.subList(names.size() - numEnginesToStop, names.size()); // sub list is inclusive
																								// in start, exclusive
																								// in end
		for (String name : namesToStop) {
			stopEngine(host, port, name);
		}
	}

	/**
	 * Example: node "n1", DYNAMIC and 4 give "n1_Dynamic_Engine4"; any other type gives
	 * "n1_Engine4".
	 */
	private String generateEngineName(String nodeName, EngineType engineType, int engineRunNumber) {
		if (engineType==EngineType.DYNAMIC){
			return nodeName + "_Dynamic_Engine" + engineRunNumber;
		}
		return nodeName + "_Engine" + engineRunNumber;
	}

	/**
	 * Orders by trailing number rather than by text, so Engine10 comes after Engine9; names with
	 * no trailing digits count as 0, sort first and are stopped last.
	 */
	private List<String> sortEngineNames(List<ProcessInfo> processInfos) {
		return processInfos.stream().sorted(Comparator.comparing(p -> parseTrailingInt(p.name)))
				.map(processInfo -> processInfo.name).collect(Collectors.toList());
	}

	private List<Integer> parseEngineSuffixes(List<ProcessInfo> engineNames) {
		return engineNames.stream().map(p -> parseTrailingInt(p.name)).collect(Collectors.toList());
	}

	/**
	 * Takes the digits at the end of the name, so "n1_Engine12" gives 12 and "n1_Engine" gives 0;
	 * a digit run too long for an int makes parseInt throw NumberFormatException.
	 */
	private int parseTrailingInt(String name) {
		Matcher m = lastIntPattern.matcher(name);
		if (m.find()) {
			return Integer.parseInt(m.group(1));
		}
		return 0;
	}

	/**
	 * Turns the DAO's Optional into a DeploymentNode, or into a checked NOT_FOUND exception whose
	 * message names the node.
	 */
	private DeploymentNode ensureNodeExists(String engineNodeName) throws FMEServerException {
		Optional<DeploymentNodeJdbc> node = deploymentsDao_.getNode(engineNodeName);
		return DeploymentNode.toService(node.orElseThrow(() -> new FMEServerException(FMEServerExceptionType.NOT_FOUND,
				logger_.getMessage(MessageConstants.kResEngineHostNotExist, new Object[] { engineNodeName }))));
	}

	final private DeploymentsDao deploymentsDao_;
	final private MessageLogger logger_;
	final private FMEServerNodeSessionProvider sessionProvider_;

	/**
	 * Anchored at the end so that only the final run of digits is captured.
	 */
	final private static Pattern lastIntPattern = Pattern.compile("(\\d+)$");
}
