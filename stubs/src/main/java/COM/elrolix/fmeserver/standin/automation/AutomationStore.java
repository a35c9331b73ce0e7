// Stands in for the core server's automation records: the workflows, their canvases, logs, events and metrics.
package COM.elrolix.fmeserver.standin.automation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import COM.elrolix.fmeserver.api.automation.FMEAutomationLoggingMode;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationEventId;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLink;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLogEntry;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManualParameter;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationNode;

/** The automations by id, the tags, and per user the automations used most recently first. */
public class AutomationStore {
	static final int kRecent = 10;

	final Map<UUID, Automation> automations_ = new LinkedHashMap<UUID, Automation>();
	final Set<String> tags_ = new LinkedHashSet<String>();
	private final Map<String, LinkedList<UUID>> recent_ = new HashMap<String, LinkedList<UUID>>();

	synchronized void used(String user, UUID id) {
		if (user == null) {
			return;
		}
		LinkedList<UUID> list = recent_.computeIfAbsent(user, key -> new LinkedList<UUID>());
		list.remove(id);
		list.addFirst(id);
		while (list.size() > kRecent) {
			list.removeLast();
		}
	}

	synchronized List<Automation> recent(String user) {
		List<Automation> list = new ArrayList<Automation>();
		for (UUID id : recent_.getOrDefault(user, new LinkedList<UUID>())) {
			Automation automation = automations_.get(id);
			if (automation != null) {
				list.add(automation);
			}
		}
		return list;
	}

	static class Automation implements IFMEAutomation {
		final UUID id_;
		String name_;
		List<String> tags_;
		final String owner_;
		final Date created_;
		Date updated_;
		boolean enabled_;
		FMEAutomationLoggingMode loggingMode_ = FMEAutomationLoggingMode.DB;
		Boolean hasJsonPrompt_;
		String thumbnail_;
		List<IFMEAutomationNode> nodes_ = new ArrayList<IFMEAutomationNode>();
		List<IFMEAutomationLink> links_ = new ArrayList<IFMEAutomationLink>();
		Map<String, String> globals_ = new LinkedHashMap<String, String>();
		List<IFMEAutomationManualParameter> manualParameters_ = new ArrayList<IFMEAutomationManualParameter>();
		final List<LogEntry> log_ = new ArrayList<LogEntry>();
		final List<Event> events_ = new ArrayList<Event>();
		/** Per node: successes and failures. */
		final Map<UUID, long[]> metrics_ = new LinkedHashMap<UUID, long[]>();

		Automation(UUID id, String name, List<String> tags, String owner) {
			id_ = id;
			name_ = name;
			tags_ = tags;
			owner_ = owner;
			created_ = new Date();
			updated_ = created_;
		}

		public Date getDateCreated() {
			return new Date(created_.getTime());
		}

		public Date getDateUpdated() {
			return new Date(updated_.getTime());
		}

		public UUID getId() {
			return id_;
		}

		public boolean getIsEnabled() {
			return enabled_;
		}

		public String getName() {
			return name_;
		}

		public String getOwner() {
			return owner_;
		}

		public List<String> getTags() {
			return new ArrayList<String>(tags_);
		}
	}

	static class LogEntry implements IFMEAutomationLogEntry {
		final long line_;
		final Date time_;
		final Severity severity_;
		final String message_;
		final UUID event_;

		LogEntry(long line, Severity severity, String message, UUID event) {
			line_ = line;
			time_ = new Date();
			severity_ = severity;
			message_ = message;
			event_ = event;
		}

		public long getLineNumber() {
			return line_;
		}

		public String getMessage() {
			return message_;
		}

		public Severity getSeverity() {
			return severity_;
		}

		public Date getTime() {
			return new Date(time_.getTime());
		}
	}

	static class Event implements IFMEAutomationEventId {
		final UUID id_;
		final Date time_;

		Event(UUID id) {
			id_ = id;
			time_ = new Date();
		}

		public UUID getEventId() {
			return id_;
		}

		public Date getTime() {
			return new Date(time_.getTime());
		}
	}
}
