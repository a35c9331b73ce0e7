// Stands in for the core server's cleanup store: the tasks by category and name, and the configuration.
package COM.elrolix.fmeserver.standin.cleanup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig.CleanupConfigOp;

/**
 * The cleanup tasks and configuration. It starts with one task of each kind but files, in the
 * category "System": completed jobs, expired tokens, system events and automation logs older than
 * a week. The default configuration runs the tasks every hour and checks the free disk space of
 * the data folder every five minutes; with no topics set, low disk space is not published.
 */
public class CleanupStore {
	static final long kWeek = 7L * 24 * 3600;

	private final Map<String, CleanupRecords.Task> tasks_ = new LinkedHashMap<String, CleanupRecords.Task>();
	private CleanupRecords.Config config_ = defaults();

	public CleanupStore() {
		put(new CleanupRecords.DeleteJobs("System", "delete_completed_jobs", "Removes completed jobs older than a week", kWeek));
		put(new CleanupRecords.DeleteExpiredTokens("System", "delete_expired_tokens", "Removes tokens expired for more than a week", kWeek));
		put(new CleanupRecords.DeleteSystemEvents("System", "delete_system_events", "Removes completed system events older than a week", kWeek));
		put(new CleanupRecords.DeleteAutomationLogs("System", "delete_automation_logs", "Clears automation logs whose last entry is older than a week", kWeek));
	}

	static CleanupRecords.Config defaults() {
		return new CleanupRecords.Config(300, 3600, "", 10, 10, CleanupConfigOp.AND, "", 2, 5, CleanupConfigOp.OR);
	}

	private static String key(String category, String name) {
		return category + "\u0000" + name;
	}

	synchronized CleanupRecords.Task get(String category, String name) {
		return tasks_.get(key(category, name));
	}

	synchronized List<CleanupRecords.Task> tasks() {
		return new ArrayList<CleanupRecords.Task>(tasks_.values());
	}

	synchronized void put(CleanupRecords.Task task) {
		tasks_.put(key(task.category_, task.name_), task);
	}

	synchronized boolean remove(String category, String name) {
		return tasks_.remove(key(category, name)) != null;
	}

	synchronized CleanupRecords.Config config() {
		return config_;
	}

	synchronized void config(CleanupRecords.Config config) {
		config_ = config;
	}
}
