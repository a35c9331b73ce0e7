// Stands in for the core server's automation engine: runs a workflow from the trigger that fired.
package COM.elrolix.fmeserver.standin.automation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogEntry.Severity;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationPort;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Mail;

/**
 * Runs an event of an automation on a background thread. The event's message starts as the
 * trigger's (webhook, manual or schedule keys) plus automation.id, automation.name and event.id.
 * From the trigger node the message follows the links leaving the node's ports (a link's from and
 * to are port or node ids); a node's "failure" port is followed when the node fails, its other ports
 * (and links from the node itself) when it succeeds. Disabled nodes stop the path; at most 100
 * nodes run per event. Parameter values may name message keys as $(key).
 * <ul>
 * <li>Workspace: runs WORKSPACE of REPOSITORY as the automation's owner (the other parameters are
 * its published parameters) and adds job.id, job.status and job.status_message;</li>
 * <li>Topic: publishes the message to each topic of TOPIC (comma separated);</li>
 * <li>Sender: mails the message to EMAIL_TO (with EMAIL_SUBJECT) through the mail outbox;</li>
 * <li>Log: writes MESSAGE (or the message's keys) to the automation log;</li>
 * <li>Filter: succeeds when the message's KEY equals VALUE (or, without VALUE, is set);</li>
 * <li>other nodes pass the message on.</li>
 * </ul>
 * Every step is logged; each node's successes and failures are counted.
 */
final class AutomationRunner {
	private static final int kMaxSteps = 100;
	private static final Pattern kMacro = Pattern.compile("\\$\\(([^)]+)\\)");
	private static final ExecutorService executor_ = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "stand-in automations");
		thread.setDaemon(true);
		return thread;
	});

	private AutomationRunner() {
	}

	private static AutomationStore store() {
		return StandInState.get().getStore(AutomationStore.class, AutomationStore::new);
	}

	static void log(AutomationStore.Automation automation, Severity severity, String message, UUID event) {
		synchronized (store()) {
			automation.log_.add(new AutomationStore.LogEntry(automation.log_.size() + 1, severity, message, event));
		}
	}

	/** Starts an event at the trigger node; answers its id. */
	static UUID start(AutomationStore.Automation automation, IFMEAutomationNode trigger, String what, Map<String, String> message) {
		UUID event = UUID.randomUUID();
		Map<String, String> first = new LinkedHashMap<String, String>(message);
		first.put("automation.id", automation.id_.toString());
		first.put("automation.name", automation.name_);
		first.put("event.id", event.toString());
		synchronized (store()) {
			automation.events_.add(new AutomationStore.Event(event));
		}
		log(automation, Severity.LogAction, "Event " + event + " triggered by " + what + " \"" + trigger.getName() + "\"", event);
		executor_.execute(() -> run(automation, trigger, first, event));
		return event;
	}

	private static void run(AutomationStore.Automation automation, IFMEAutomationNode trigger, Map<String, String> message, UUID event) {
		List<IFMEAutomationNode> nodes;
		List<IFMEAutomationLink> links;
		synchronized (store()) {
			nodes = new ArrayList<IFMEAutomationNode>(automation.nodes_);
			links = new ArrayList<IFMEAutomationLink>(automation.links_);
		}
		List<Object[]> queue = new ArrayList<Object[]>();
		queue.add(new Object[] { trigger, message, Boolean.TRUE });
		int steps = 0;
		while (!queue.isEmpty()) {
			Object[] next = queue.remove(0);
			IFMEAutomationNode node = (IFMEAutomationNode) next[0];
			@SuppressWarnings("unchecked")
			Map<String, String> current = (Map<String, String>) next[1];
			boolean isTrigger = (Boolean) next[2];
			if (++steps > kMaxSteps) {
				log(automation, Severity.Error, "The event ran more than " + kMaxSteps + " steps and was stopped", event);
				return;
			}
			boolean success = true;
			if (!isTrigger) {
				if (!node.getEnabled()) {
					log(automation, Severity.Warn, "The node \"" + node.getName() + "\" is disabled", event);
					continue;
				}
				try {
					success = execute(automation, node, current, event);
				} catch (FMEServerException | RuntimeException e) {
					log(automation, Severity.Error, "The node \"" + node.getName() + "\" failed: " + e.getMessage(), event);
					success = false;
				}
				synchronized (store()) {
					automation.metrics_.computeIfAbsent(node.getId(), key -> new long[2])[success ? 0 : 1]++;
				}
			}
			for (IFMEAutomationNode target : targets(node, success, nodes, links)) {
				queue.add(new Object[] { target, new LinkedHashMap<String, String>(current), Boolean.FALSE });
			}
		}
		log(automation, Severity.LogAction, "Event " + event + " finished", event);
	}

	/** The nodes the links from the node's success or failure ports lead to. */
	private static List<IFMEAutomationNode> targets(IFMEAutomationNode node, boolean success, List<IFMEAutomationNode> nodes, List<IFMEAutomationLink> links) {
		List<UUID> from = new ArrayList<UUID>();
		if (success) {
			from.add(node.getId());
		}
		for (IFMEAutomationPort port : node.getPorts()) {
			if ("failure".equalsIgnoreCase(port.getName()) != success) {
				from.add(port.getId());
			}
		}
		List<IFMEAutomationNode> targets = new ArrayList<IFMEAutomationNode>();
		for (IFMEAutomationLink link : links) {
			if (from.contains(link.getFromId())) {
				IFMEAutomationNode target = owner(link.getToId(), nodes);
				if (target != null && target != node) {
					targets.add(target);
				}
			}
		}
		return targets;
	}

	/** The node with the id, or holding a port of the id. */
	static IFMEAutomationNode owner(UUID id, List<IFMEAutomationNode> nodes) {
		for (IFMEAutomationNode node : nodes) {
			if (node.getId().equals(id)) {
				return node;
			}
			for (IFMEAutomationPort port : node.getPorts()) {
				if (port.getId().equals(id)) {
					return node;
				}
			}
		}
		return null;
	}

	static String expand(String value, Map<String, String> message) {
		if (value == null) {
			return null;
		}
		Matcher matcher = kMacro.matcher(value);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String replacement = message.get(matcher.group(1));
			matcher.appendReplacement(out, Matcher.quoteReplacement(replacement == null ? "" : replacement));
		}
		matcher.appendTail(out);
		return out.toString();
	}

	private static String parameter(IFMEAutomationNode node, String name, Map<String, String> message) {
		return expand(node.getParameters().get(name), message);
	}

	/** Runs one node; true when it succeeded. */
	private static boolean execute(AutomationStore.Automation automation, IFMEAutomationNode node, Map<String, String> message, UUID event) throws FMEServerException {
		StandInSession internal = StandInSession.internal();
		switch (node.getType()) {
		case Workspace: {
			String repository = parameter(node, "REPOSITORY", message);
			String workspace = parameter(node, "WORKSPACE", message);
			IFMETransformationRequest request = internal.createTransformationRequest("AUTOMATIONS", repository, workspace);
			for (Map.Entry<String, String> entry : node.getParameters().entrySet()) {
				if (!entry.getKey().equals("REPOSITORY") && !entry.getKey().equals("WORKSPACE")) {
					request.setPublishedParameter(entry.getKey(), expand(entry.getValue(), message));
				}
			}
			request.setTMDirective("description", "Automation " + automation.name_ + ", event " + event);
			IFMETransformationResult result = internal.getTransformationManager().transactJob(request, "AUTOMATIONS", automation.id_.toString(), automation.owner_, null);
			boolean success = result.getJobStatus() == FMEServerJobStatus.SUCCESS;
			message.put("job.id", Long.toString(result.getID()));
			message.put("job.status", String.valueOf(result.getJobStatus()));
			message.put("job.status_message", String.valueOf(result.getStatusMessage()));
			log(automation, success ? Severity.Inform : Severity.Error, "The workspace " + repository + "/" + workspace + " ran as job " + result.getID() + ": "
				+ result.getJobStatus(), event);
			return success;
		}
		case Topic: {
			IFMENotificationManager notifications = internal.getNotificationManager();
			String topics = parameter(node, "TOPIC", message);
			if (topics == null || topics.trim().isEmpty()) {
				throw new FMEServerException("The node names no TOPIC");
			}
			for (String topic : topics.split(",")) {
				notifications.publishNotification(notifications.createNotification(topic.trim(), message));
				log(automation, Severity.Inform, "Published to the topic " + topic.trim(), event);
			}
			return true;
		}
		case Sender: {
			String to = parameter(node, "EMAIL_TO", message);
			if (to == null || to.trim().isEmpty()) {
				throw new FMEServerException("The node names no EMAIL_TO");
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : message.entrySet()) {
				body.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
			}
			Mail.send(parameter(node, "EMAIL_FROM", message), to, parameter(node, "EMAIL_SUBJECT", message), body.toString());
			log(automation, Severity.Inform, "Mailed to " + to, event);
			return true;
		}
		case Log: {
			String text = parameter(node, "MESSAGE", message);
			log(automation, Severity.Inform, text != null ? text : message.toString(), event);
			return true;
		}
		case Filter: {
			String key = parameter(node, "KEY", message);
			if (key == null || key.isEmpty()) {
				return true;
			}
			String expected = parameter(node, "VALUE", message);
			String value = message.get(key);
			boolean passes = expected == null ? value != null && !value.isEmpty() : expected.equals(value);
			log(automation, Severity.Inform, "The filter \"" + node.getName() + "\" " + (passes ? "passed" : "stopped") + " the message", event);
			return passes;
		}
		default:
			return true;
		}
	}
}
