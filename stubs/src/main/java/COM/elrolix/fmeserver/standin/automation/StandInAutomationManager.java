// Stands in for the core server: the automations and their webhooks.
package COM.elrolix.fmeserver.standin.automation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.automation.FMEAutomationLoggingMode;
import COM.elrolix.fmeserver.api.automation.FMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationCanvas;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationEventId;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLog;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogEntry;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogEntry.Severity;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogFileInfo;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationMetrics;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNodeStatus;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationPort;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationStatus;
import COM.elrolix.fmeserver.api.automation.SchemaProperties;
import COM.elrolix.fmeserver.api.sharedresource.FMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Automations: workflows of nodes and links on a canvas (see AutomationRunner for how an event
 * runs). An automation runs only while enabled; enabling checks every node and stays disabled,
 * naming the first bad node, when one is not valid. Its triggers:
 * <ul>
 * <li>a webhook: a Webhook node, by its id; it requires authentication when its parameter
 * REQUIRE_AUTHENTICATION is true, and then only the owner and super users may trigger it;</li>
 * <li>manual: a Trigger node holding "manual" as its name or as a parameter value;</li>
 * <li>a schedule: a Scheduler (or Trigger) node, by its id.</li>
 * </ul>
 * A missing automation or trigger raises NOT_FOUND, triggering one that is not running CONFLICT, a
 * canvas whose links lead to no node UNPROCESSABLE_REQUEST. Logs are kept per automation and read
 * by severity (asking for none gives all); the log file goes to FME_SHAREDRESOURCE_LOG,
 * automations/&lt;id&gt;.log. The events and each node's successes and failures are kept too.
 * Names are unique.
 */
public class StandInAutomationManager implements IFMEAutomationManager {
	private final StandInSession session_;

	public StandInAutomationManager(StandInSession session) {
		session_ = session;
	}

	private static AutomationStore store() {
		return StandInState.get().getStore(AutomationStore.class, AutomationStore::new);
	}

	private static AutomationStore.Automation find(UUID id) throws FMEServerException {
		synchronized (store()) {
			AutomationStore.Automation automation = id == null ? null : store().automations_.get(id);
			if (automation == null) {
				throw Records.notFound("The automation {0} does not exist", id);
			}
			return automation;
		}
	}

	private static List<String> tags(List<String> tags) {
		List<String> list = tags == null ? new ArrayList<String>() : new ArrayList<String>(new LinkedHashSet<String>(tags));
		synchronized (store()) {
			store().tags_.addAll(list);
		}
		return list;
	}

	private static void checkName(UUID id, String name) throws FMEServerException {
		Records.name(name, "automation name");
		synchronized (store()) {
			for (AutomationStore.Automation automation : store().automations_.values()) {
				if (automation.name_.equals(name) && !automation.id_.equals(id)) {
					throw Records.conflict("An automation \"{0}\" already exists", name);
				}
			}
		}
	}

	public String addAutomation(String name, List<String> tags) throws FMEServerException {
		String user = Records.user(session_);
		checkName(null, name);
		AutomationStore.Automation automation = new AutomationStore.Automation(UUID.randomUUID(), name, tags(tags), user);
		synchronized (store()) {
			store().automations_.put(automation.id_, automation);
			store().used(user, automation.id_);
		}
		return automation.id_.toString();
	}

	public void addAutomationTag(String tag) throws FMEServerException {
		Records.user(session_);
		Records.name(tag, "tag");
		synchronized (store()) {
			if (!store().tags_.add(tag)) {
				throw Records.conflict("The tag \"{0}\" already exists", tag);
			}
		}
	}

	public void clearAutomationLog(UUID id) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			automation.log_.clear();
			automation.events_.clear();
		}
	}

	public IFMEAutomationStatus enableAutomation(UUID id, boolean enabled, FMEAutomationLoggingMode loggingMode) throws FMEServerException {
		String user = Records.user(session_);
		AutomationStore.Automation automation = find(id);
		List<IFMEAutomationNode> nodes;
		Map<String, String> globals;
		synchronized (store()) {
			nodes = new ArrayList<IFMEAutomationNode>(automation.nodes_);
			globals = new LinkedHashMap<String, String>(automation.globals_);
		}
		if (enabled) {
			for (IFMEAutomationNode node : nodes) {
				IFMEAutomationNodeStatus status = validate(node, globals);
				if (status.getType() != IFMEAutomationNodeStatus.Type.Valid) {
					return new Status(IFMEAutomationStatus.Type.Disabled, "The node \"" + node.getName() + "\" is not valid: " + status.getMessage(), node.getId());
				}
			}
		}
		synchronized (store()) {
			automation.enabled_ = enabled;
			if (loggingMode != null) {
				automation.loggingMode_ = loggingMode;
			}
			store().used(user, id);
		}
		AutomationRunner.log(automation, Severity.LogAction, "The automation was " + (enabled ? "started" : "stopped") + " by " + user, null);
		return new Status(enabled ? IFMEAutomationStatus.Type.Enabled : IFMEAutomationStatus.Type.Disabled, "", null);
	}

	private static List<AutomationStore.LogEntry> entries(AutomationStore.Automation automation, String eventId, boolean logAction, boolean error, boolean warning,
			boolean inform, String sort) {
		List<AutomationStore.LogEntry> list = new ArrayList<AutomationStore.LogEntry>();
		boolean all = !logAction && !error && !warning && !inform;
		synchronized (store()) {
			for (AutomationStore.LogEntry entry : automation.log_) {
				boolean shown = all || (entry.severity_ == Severity.LogAction ? logAction : entry.severity_ == Severity.Error ? error
					: entry.severity_ == Severity.Warn ? warning : inform);
				if (shown && (eventId == null || eventId.isEmpty() || (entry.event_ != null && entry.event_.toString().equals(eventId)))) {
					list.add(entry);
				}
			}
		}
		// "-time" (REST v3) or "time desc": latest first
		if (sort != null && (sort.trim().startsWith("-") || sort.trim().toLowerCase().endsWith("desc"))) {
			Collections.reverse(list);
		}
		return list;
	}

	public IFMEAutomationLogFileInfo generateAutomationLogFile(UUID id, boolean logAction, boolean error, boolean warning, boolean inform, String sort) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		StringBuilder text = new StringBuilder();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (AutomationStore.LogEntry entry : entries(automation, null, logAction, error, warning, inform, sort)) {
			text.append(entry.line_).append('\t').append(format.format(entry.time_)).append('\t').append(entry.severity_).append('\t').append(entry.message_).append('\n');
		}
		final String resourceName = "FME_SHAREDRESOURCE_LOG";
		final String path = "/automations/" + id + ".log";
		final byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		IFMESharedResource resource = StandInSession.internal().getSharedResourceManager().getMountPointWithDecryptedSecrets(resourceName);
		File temp = null;
		try {
			temp = File.createTempFile("automationlog", ".log");
			Files.write(temp.toPath(), bytes);
			resource.upload(temp, new FMEPath(path));
		} catch (IOException e) {
			throw new FMEServerException(e);
		} finally {
			if (temp != null) {
				temp.delete();
			}
		}
		return new IFMEAutomationLogFileInfo() {
			public String getName() {
				return automation.name_ + ".log";
			}

			public String getPath() {
				return path;
			}

			public String getResource() {
				return resourceName;
			}

			public long getSize() {
				return bytes.length;
			}
		};
	}

	public IFMEAutomation getAutomation(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		store().used(Records.userOrNull(session_), id);
		return automation;
	}

	public IFMEAutomationCanvas getAutomationCanvas(UUID id) throws FMEServerException {
		return new Canvas(find(id));
	}

	public List<IFMEAutomationEventId> getAutomationEventIds(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			return new ArrayList<IFMEAutomationEventId>(automation.events_);
		}
	}

	public IFMEAutomationLog getAutomationLog(UUID id, String eventId, boolean logAction, boolean error, boolean warning, boolean inform, String sort, int offset, int limit) throws FMEServerException {
		final List<AutomationStore.LogEntry> all = entries(find(id), eventId, logAction, error, warning, inform, sort);
		final List<AutomationStore.LogEntry> page = Records.page(all, offset, limit);
		return new IFMEAutomationLog() {
			public List<IFMEAutomationLogEntry> getEntries() {
				return new ArrayList<IFMEAutomationLogEntry>(page);
			}

			public long getTotalCount() {
				return all.size();
			}
		};
	}

	/** {"manualKeys": [{"name", "prompt", "type", "required", "defaultValue", and the type's settings}, ...]} in their order. */
	public String getAutomationManualParametersJson(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		List<IFMEAutomationManualParameter> parameters;
		synchronized (store()) {
			parameters = new ArrayList<IFMEAutomationManualParameter>(automation.manualParameters_);
		}
		JSONArray keys = new JSONArray();
		for (IFMEAutomationManualParameter parameter : parameters) {
			FMEAutomationManualParameter manual = (FMEAutomationManualParameter) parameter;
			JSONObject key = manual.getOptions() == null ? new JSONObject() : new JSONObject(manual.getOptions().toString());
			key.put("name", manual.getKey()).put("prompt", manual.getName()).put("type", manual.getType()).put("required", manual.isRequired());
			if (manual.getValue() != null) {
				key.put("defaultValue", manual.getValue());
			}
			keys.put(key);
		}
		return new JSONObject().put("manualKeys", keys).toString();
	}

	/** The keys of the messages the triggers and actions of automations produce. */
	public SchemaProperties getAutomationMessageKeys() throws FMEServerException {
		SchemaProperties schema = new SchemaProperties();
		schema.addGroup("automation", "The automation and event a message belongs to", null);
		schema.addKey("automation", "automation.id", "The id of the automation", null, null);
		schema.addKey("automation", "automation.name", "The name of the automation", null, null);
		schema.addKey("automation", "event.id", "The id of the event", null, null);
		schema.addGroup("webhook", "The request that triggered a webhook", Arrays.asList("Webhook"));
		schema.addKey("webhook", "webhook.method", "The HTTP method of the request", null, null);
		schema.addKey("webhook", "webhook.headers", "The request's headers, as a JSON object", Boolean.FALSE, Boolean.TRUE);
		schema.addKey("webhook", "webhook.content_type", "The content type of the request's body", null, null);
		schema.addKey("webhook", "webhook.body", "The request's body", Boolean.FALSE, Boolean.TRUE);
		schema.addGroup("manual", "The fields of the JSON message a manual trigger was run with, as manual.<field>", Arrays.asList("Trigger"));
		schema.addGroup("job", "The job a workspace action ran", Arrays.asList("Workspace"));
		schema.addKey("job", "job.id", "The id of the job", null, null);
		schema.addKey("job", "job.status", "The status of the job", null, null);
		schema.addKey("job", "job.status_message", "The status message of the job", null, null);
		return schema;
	}

	/** The job keys, and the workspace's published parameters (group "parameters"). */
	public SchemaProperties getAutomationMessageKeys(String repositoryName, String workspaceName) throws FMEServerException {
		IFMERepositoryManager repositories = StandInSession.internal().getRepositoryManager();
		List<IFMEParameter> parameters = repositories.getRepository(repositoryName).getWorkspace(workspaceName).getParameters();
		SchemaProperties schema = getAutomationMessageKeys();
		schema.addGroup("parameters", "The published parameters of " + repositoryName + "/" + workspaceName, Arrays.asList("Workspace"));
		for (IFMEParameter parameter : parameters) {
			schema.addKey("parameters", parameter.getName(), parameter.getDescription(), null, null);
		}
		return schema;
	}

	public List<IFMEAutomationMetrics> getAutomationMetrics(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		List<IFMEAutomationMetrics> metrics = new ArrayList<IFMEAutomationMetrics>();
		synchronized (store()) {
			for (Map.Entry<UUID, long[]> entry : automation.metrics_.entrySet()) {
				final UUID node = entry.getKey();
				final long success = entry.getValue()[0];
				final long failure = entry.getValue()[1];
				metrics.add(new IFMEAutomationMetrics() {
					public UUID getNodeId() {
						return node;
					}

					public long getNumFailure() {
						return failure;
					}

					public long getNumSuccess() {
						return success;
					}
				});
			}
		}
		return metrics;
	}

	public IFMEAutomationLogStatus getAutomationStatus(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		int errors = 0;
		int warnings = 0;
		synchronized (store()) {
			for (AutomationStore.LogEntry entry : automation.log_) {
				errors += entry.severity_ == Severity.Error ? 1 : 0;
				warnings += entry.severity_ == Severity.Warn ? 1 : 0;
			}
		}
		final int numErrors = errors;
		final int numWarnings = warnings;
		return new IFMEAutomationLogStatus() {
			public int getNumErrors() {
				return numErrors;
			}

			public int getNumWarnings() {
				return numWarnings;
			}
		};
	}

	public List<String> getAutomationTags() throws FMEServerException {
		synchronized (store()) {
			return new ArrayList<String>(store().tags_);
		}
	}

	public String getAutomationThumbnail(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			if (automation.thumbnail_ == null) {
				throw Records.notFound("The automation {0} has no thumbnail", id);
			}
			return automation.thumbnail_;
		}
	}

	private List<AutomationStore.Automation> filtered(String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) {
		String user = Records.userOrNull(session_);
		List<AutomationStore.Automation> list = new ArrayList<AutomationStore.Automation>();
		synchronized (store()) {
			for (AutomationStore.Automation automation : store().automations_.values()) {
				boolean owned = automation.owner_.equals(user);
				if ((tag == null || tag.isEmpty() || automation.tags_.contains(tag))
						&& (ownership == null || ownership == IFMEAutomationManager.OwnershipFilter.All || (ownership == IFMEAutomationManager.OwnershipFilter.OnlyOwned) == owned)
						&& (running == null || running == IFMEAutomationManager.RunningFilter.All || (running == IFMEAutomationManager.RunningFilter.OnlyRunning) == automation.enabled_)) {
					list.add(automation);
				}
			}
		}
		list.sort(Comparator.comparing(automation -> automation.name_.toLowerCase()));
		return list;
	}

	public List<IFMEAutomation> getAutomations(int offset, int limit, String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException {
		return new ArrayList<IFMEAutomation>(Records.page(filtered(tag, ownership, running), offset, limit));
	}

	public int getNumAutomations(String tag, IFMEAutomationManager.OwnershipFilter ownership, IFMEAutomationManager.RunningFilter running) throws FMEServerException {
		return filtered(tag, ownership, running).size();
	}

	public long getNumRecentAutomations(String userName) throws FMEServerException {
		return store().recent(userName).size();
	}

	public List<IFMEAutomation> getRecentAutomations(String userName, int offset, int limit) throws FMEServerException {
		return new ArrayList<IFMEAutomation>(Records.page(store().recent(userName), offset, limit));
	}

	public List<IFMEAutomationNode> getUniqueAutomationWorkspaceNodes(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		List<IFMEAutomationNode> list = new ArrayList<IFMEAutomationNode>();
		Set<String> seen = new LinkedHashSet<String>();
		synchronized (store()) {
			for (IFMEAutomationNode node : automation.nodes_) {
				if (node.getType() == IFMEAutomationNode.NodeType.Workspace
						&& seen.add(node.getParameters().get("REPOSITORY") + "\u0000" + node.getParameters().get("WORKSPACE"))) {
					list.add(node);
				}
			}
		}
		return list;
	}

	/** Raises AUTHORIZATION unless the caller owns the automation or is a super user. */
	public void isPermittedTriggerWebhook(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		String user = Records.user(session_);
		if (!automation.owner_.equals(user) && !session_.getSecurityManager().isSuperUser()) {
			throw Records.unauthorized("The user \"{0}\" may not trigger the automation \"{1}\"", user, automation.name_);
		}
	}

	public void removeAutomation(UUID id) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			find(id);
			store().automations_.remove(id);
		}
	}

	public void removeAutomationTag(String tag) throws FMEServerException {
		Records.user(session_);
		synchronized (store()) {
			if (!store().tags_.remove(tag)) {
				throw Records.notFound("The tag \"{0}\" does not exist", tag);
			}
			for (AutomationStore.Automation automation : store().automations_.values()) {
				automation.tags_.remove(tag);
			}
		}
	}

	private static AutomationStore.Automation running(UUID id) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		if (!automation.enabled_) {
			throw Records.conflict("The automation \"{0}\" is not running", automation.name_);
		}
		return automation;
	}

	private static IFMEAutomationNode manualTrigger(AutomationStore.Automation automation) throws FMEServerException {
		synchronized (store()) {
			for (IFMEAutomationNode node : automation.nodes_) {
				if (node.getType() == IFMEAutomationNode.NodeType.Trigger
						&& ("manual".equalsIgnoreCase(node.getName()) || node.getParameters().values().stream().anyMatch("manual"::equalsIgnoreCase))) {
					return node;
				}
			}
		}
		throw Records.notFound("The automation \"{0}\" has no manual trigger", automation.name_);
	}

	private static IFMEAutomationNode node(AutomationStore.Automation automation, UUID id, IFMEAutomationNode.NodeType... types) throws FMEServerException {
		synchronized (store()) {
			for (IFMEAutomationNode node : automation.nodes_) {
				if (node.getId().equals(id) && Arrays.asList(types).contains(node.getType())) {
					return node;
				}
			}
		}
		throw Records.notFound("The automation \"{0}\" has no {1} {2}", automation.name_, types[0].name().toLowerCase(), id);
	}

	public void triggerManual(UUID id, Map<String,String> message) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = running(id);
		AutomationRunner.start(automation, manualTrigger(automation), "the manual trigger", message == null ? new LinkedHashMap<String, String>() : message);
	}

	/** Runs the manual trigger for an automation app of this automation, adding automationapp.id and automationapp.name. */
	public void triggerManualApp(UUID id, UUID automationAppId, String automationAppName, String token, Map<String,String> message) throws FMEServerException {
		AutomationStore.Automation automation = running(id);
		IFMEServerAutomationApp app = StandInSession.internal().getServerAppManager().getServerAutomationApp(automationAppId);
		if (!id.equals(app.getAutomationID())) {
			throw Records.unprocessable("The automation app \"{0}\" does not run this automation", automationAppName);
		}
		Map<String, String> full = new LinkedHashMap<String, String>(message == null ? new LinkedHashMap<String, String>() : message);
		full.put("automationapp.id", automationAppId.toString());
		full.put("automationapp.name", automationAppName);
		AutomationRunner.start(automation, manualTrigger(automation), "the automation app \"" + automationAppName + "\" through", full);
	}

	public void triggerSchedule(UUID id, UUID scheduleId) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = running(id);
		IFMEAutomationNode node = node(automation, scheduleId, IFMEAutomationNode.NodeType.Scheduler, IFMEAutomationNode.NodeType.Trigger);
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("schedule.time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
		AutomationRunner.start(automation, node, "the schedule", message);
	}

	public void triggerWebhook(UUID automationId, UUID webhookId, Map<String,String> message) throws FMEServerException {
		AutomationStore.Automation automation = running(automationId);
		AutomationRunner.start(automation, node(automation, webhookId, IFMEAutomationNode.NodeType.Webhook), "the webhook",
			message == null ? new LinkedHashMap<String, String>() : message);
	}

	public void updateAutomation(UUID id, String name, List<String> tags) throws FMEServerException {
		String user = Records.user(session_);
		checkName(id, name);
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			automation.name_ = name;
			automation.tags_ = tags(tags);
			automation.updated_ = new Date();
			store().used(user, id);
		}
	}

	public void updateAutomationHasJsonPrompt(UUID id, Boolean hasJsonPrompt) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			automation.hasJsonPrompt_ = hasJsonPrompt;
		}
	}

	public void updateAutomationManualParameters(UUID id, List<IFMEAutomationManualParameter> parameters) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = find(id);
		List<IFMEAutomationManualParameter> list = new ArrayList<IFMEAutomationManualParameter>();
		Set<String> keys = new LinkedHashSet<String>();
		for (IFMEAutomationManualParameter parameter : parameters == null ? Collections.<IFMEAutomationManualParameter>emptyList() : parameters) {
			if (!(parameter instanceof FMEAutomationManualParameter) || !keys.add(((FMEAutomationManualParameter) parameter).getKey())) {
				throw Records.unprocessable("Manual parameters need keys, each once");
			}
			list.add(parameter);
		}
		list.sort(Comparator.comparingInt(parameter -> ((FMEAutomationManualParameter) parameter).getOrder()));
		synchronized (store()) {
			automation.manualParameters_ = list;
			automation.updated_ = new Date();
		}
	}

	public void updateAutomationThumbnail(UUID id, String thumbnail) throws FMEServerException {
		Records.user(session_);
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			automation.thumbnail_ = thumbnail;
		}
	}

	public IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String,String> globals) throws FMEServerException {
		return validate(node, globals);
	}

	/** Validates the node as part of the automation: also its name must be unique there. */
	public IFMEAutomationNodeStatus validateAutomationNode(IFMEAutomationNode node, Map<String,String> globals, UUID id, String name) throws FMEServerException {
		AutomationStore.Automation automation = find(id);
		synchronized (store()) {
			for (IFMEAutomationNode other : automation.nodes_) {
				if (!other.getId().equals(node.getId()) && other.getName() != null && other.getName().equals(name)) {
					return new NodeStatus(IFMEAutomationNodeStatus.Type.Invalid, "Another node is named \"" + name + "\"");
				}
			}
		}
		return validate(node, globals);
	}

	/** A node is valid when it names what it needs: a workspace that exists, a topic, a recipient. */
	private static IFMEAutomationNodeStatus validate(IFMEAutomationNode node, Map<String,String> globals) {
		try {
			Map<String, String> parameters = node.getParameters();
			switch (node.getType()) {
			case Workspace: {
				String repository = AutomationRunner.expand(parameters.get("REPOSITORY"), globals == null ? Collections.<String, String>emptyMap() : globals);
				String workspace = AutomationRunner.expand(parameters.get("WORKSPACE"), globals == null ? Collections.<String, String>emptyMap() : globals);
				IFMERepositoryManager repositories = StandInSession.internal().getRepositoryManager();
				if (repository == null || workspace == null || !repositories.repositoryExists(repository) || !repositories.getRepository(repository).itemExists(workspace)) {
					return new NodeStatus(IFMEAutomationNodeStatus.Type.Invalid, "The workspace \"" + workspace + "\" of the repository \"" + repository + "\" does not exist");
				}
				break;
			}
			case Topic:
				if (parameters.get("TOPIC") == null || parameters.get("TOPIC").trim().isEmpty()) {
					return new NodeStatus(IFMEAutomationNodeStatus.Type.Invalid, "No topic is given (TOPIC)");
				}
				break;
			case Sender:
				if (parameters.get("EMAIL_TO") == null || parameters.get("EMAIL_TO").trim().isEmpty()) {
					return new NodeStatus(IFMEAutomationNodeStatus.Type.Invalid, "No recipient is given (EMAIL_TO)");
				}
				break;
			default:
				break;
			}
			return new NodeStatus(IFMEAutomationNodeStatus.Type.Valid, "");
		} catch (FMEServerException | RuntimeException e) {
			return new NodeStatus(IFMEAutomationNodeStatus.Type.Error, String.valueOf(e.getMessage()));
		}
	}

	public boolean webhookRequiresAuth(UUID automationId, UUID webhookId) throws FMEServerException {
		AutomationStore.Automation automation = find(automationId);
		return "true".equalsIgnoreCase(node(automation, webhookId, IFMEAutomationNode.NodeType.Webhook).getParameters().get("REQUIRE_AUTHENTICATION"));
	}

	private class Canvas implements IFMEAutomationCanvas {
		private final AutomationStore.Automation automation_;

		Canvas(AutomationStore.Automation automation) {
			automation_ = automation;
		}

		public void commit(List<IFMEAutomationNode> nodes, List<IFMEAutomationLink> links) throws FMEServerException {
			commit(nodes, links, null);
		}

		/** Replaces the nodes and links (and the globals, when given); each link must join a port or node of the canvas to another. */
		public void commit(List<IFMEAutomationNode> nodes, List<IFMEAutomationLink> links, Map<String,String> globals) throws FMEServerException {
			Records.user(session_);
			List<IFMEAutomationNode> theNodes = nodes == null ? new ArrayList<IFMEAutomationNode>() : new ArrayList<IFMEAutomationNode>(nodes);
			Set<UUID> ids = new LinkedHashSet<UUID>();
			for (IFMEAutomationNode node : theNodes) {
				if (node.getId() == null || node.getType() == null || !ids.add(node.getId())) {
					throw Records.unprocessable("Every node needs a type and an id of its own");
				}
				for (IFMEAutomationPort port : node.getPorts()) {
					if (port.getId() == null || !ids.add(port.getId())) {
						throw Records.unprocessable("Every port of the node \"{0}\" needs an id of its own", node.getName());
					}
				}
			}
			List<IFMEAutomationLink> theLinks = links == null ? new ArrayList<IFMEAutomationLink>() : new ArrayList<IFMEAutomationLink>(links);
			for (IFMEAutomationLink link : theLinks) {
				if (AutomationRunner.owner(link.getFromId(), theNodes) == null || AutomationRunner.owner(link.getToId(), theNodes) == null) {
					throw Records.unprocessable("The link {0} does not join two nodes of the canvas", link.getId());
				}
			}
			synchronized (store()) {
				automation_.nodes_ = theNodes;
				automation_.links_ = theLinks;
				if (globals != null) {
					automation_.globals_ = new LinkedHashMap<String, String>(globals);
				}
				automation_.updated_ = new Date();
			}
		}

		public Map<String,String> getGlobals() throws FMEServerException {
			synchronized (store()) {
				return new LinkedHashMap<String, String>(automation_.globals_);
			}
		}

		public List<IFMEAutomationLink> getLinks() throws FMEServerException {
			synchronized (store()) {
				return new ArrayList<IFMEAutomationLink>(automation_.links_);
			}
		}

		public List<IFMEAutomationNode> getNodes() throws FMEServerException {
			synchronized (store()) {
				return new ArrayList<IFMEAutomationNode>(automation_.nodes_);
			}
		}
	}

	private static class Status implements IFMEAutomationStatus {
		private final Type type_;
		private final String messages_;
		private final UUID node_;

		Status(Type type, String messages, UUID node) {
			type_ = type;
			messages_ = messages;
			node_ = node;
		}

		public String getMessagesConcatenated() {
			return messages_;
		}

		public Optional<UUID> getNodeId() {
			return Optional.ofNullable(node_);
		}

		public Type getType() {
			return type_;
		}
	}

	private static class NodeStatus implements IFMEAutomationNodeStatus {
		private final Type type_;
		private final String message_;

		NodeStatus(Type type, String message) {
			type_ = type;
			message_ = message;
		}

		public String getMessage() {
			return message_;
		}

		public Type getType() {
			return type_;
		}
	}
}
