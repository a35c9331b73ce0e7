// Stands in for the core server: the cleanup tasks, their configuration and locations.
package COM.elrolix.fmeserver.standin.cleanup;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * The cleanup tasks, keyed by category and name, and the cleanup configuration; CleanupRunner runs
 * them. A missing task raises NOT_FOUND, a duplicate CONFLICT; a task needs a category, a name and
 * an age that is not negative (a file task also a source), and the configuration positive intervals,
 * percentages from 0 to 100 and existing topics, else UNPROCESSABLE_REQUEST.
 */
public class StandInCleanupManager implements IFMECleanupManager {
	private final StandInSession session_;

	public StandInCleanupManager(StandInSession session) {
		session_ = session;
	}

	private static CleanupStore store() {
		CleanupRunner.start();
		return StandInState.get().getStore(CleanupStore.class, CleanupStore::new);
	}

	/** A stored copy of a task of any type, checked. */
	private static CleanupRecords.Task stored(IFMECleanupTask task) throws FMEServerException {
		if (task == null || task.getType() == null) {
			throw Records.unprocessable("The cleanup task must be given with its type");
		}
		String category = Records.name(task.getCategory(), "task category");
		String name = Records.name(task.getName(), "task name");
		CleanupRecords.Task copy;
		switch (task.getType()) {
		case DeleteFiles:
			IFMEDeleteFileTask files = (IFMEDeleteFileTask) task;
			if (files.getSource() == null || files.getSource().getFullPath() == null || files.getSource().getFullPath().trim().isEmpty()) {
				throw Records.unprocessable("The file cleanup task \"{0}\" needs a source", name);
			}
			copy = new CleanupRecords.DeleteFiles(category, name, task.getDescription(), new CleanupRecords.Location(files.getSource().getFullPath()),
				files.getFileFilter(), files.getMaxFileAge());
			break;
		case DeleteJobs:
			copy = new CleanupRecords.DeleteJobs(category, name, task.getDescription(), ((IFMEDeleteJobHistoryTask) task).getMaxJobAge());
			break;
		case DeleteExpiredTokens:
			copy = new CleanupRecords.DeleteExpiredTokens(category, name, task.getDescription(), ((IFMEDeleteExpiredTokenTask) task).getMaxExpiredTokenAge());
			break;
		case DeleteSystemEvents:
			copy = new CleanupRecords.DeleteSystemEvents(category, name, task.getDescription(), ((IFMEDeleteSystemEventHistoryTask) task).getMaxSystemEventAge());
			break;
		case DeleteAutomationLogs:
			copy = new CleanupRecords.DeleteAutomationLogs(category, name, task.getDescription(), ((IFMEDeleteAutomationLogsTask) task).getMaxAge());
			break;
		default:
			throw Records.unprocessable("The cleanup task type {0} is not known", task.getType());
		}
		if (copy.maxAge_ < 0) {
			throw Records.unprocessable("The age of the cleanup task \"{0}\" must not be negative", name);
		}
		copy.setIsEnabled(task.getIsEnabled());
		return copy;
	}

	/** A copy handed out, so that changing it changes nothing stored. */
	private static IFMECleanupTask copy(CleanupRecords.Task task) throws FMEServerException {
		return stored(task);
	}

	public void addTask(IFMECleanupTask task) throws FMEServerException {
		Records.user(session_);
		CleanupRecords.Task copy = stored(task);
		synchronized (store()) {
			if (store().get(copy.category_, copy.name_) != null) {
				throw Records.conflict("The cleanup task \"{1}\" of category \"{0}\" already exists", copy.category_, copy.name_);
			}
			store().put(copy);
		}
	}

	public IFMECleanupConfig createCleanupConfig(long watchInterval, long taskInterval, String warningNotificationTopic, long warningMinDiskSizeGigabyte, long warningMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp warningOp, String criticalNotificationTopic, long criticalMinDiskSizeGigabyte, long criticalMinDiskSizePercent, IFMECleanupConfig.CleanupConfigOp criticalOp) {
		return new CleanupRecords.Config(watchInterval, taskInterval, warningNotificationTopic, warningMinDiskSizeGigabyte, warningMinDiskSizePercent, warningOp,
			criticalNotificationTopic, criticalMinDiskSizeGigabyte, criticalMinDiskSizePercent, criticalOp);
	}

	public IFMEDeleteFileTask createDeleteFileTask(String category, String name, String description, IFMELocation source, String fileFilter, long maxFileAge) {
		return new CleanupRecords.DeleteFiles(category, name, description, source, fileFilter, maxFileAge);
	}

	public IFMEDeleteExpiredTokenTask createExpiredTokenTask(String category, String name, String description, long maxAge) {
		return new CleanupRecords.DeleteExpiredTokens(category, name, description, maxAge);
	}

	public IFMEDeleteJobHistoryTask createJobHistoryTask(String category, String name, String description, long maxJobAge) {
		return new CleanupRecords.DeleteJobs(category, name, description, maxJobAge);
	}

	public IFMELocation createSpecificLocation(String fullPath) {
		return new CleanupRecords.Location(fullPath);
	}

	public IFMEDeleteSystemEventHistoryTask createSystemEventTask(String category, String name, String description, long maxAge) {
		return new CleanupRecords.DeleteSystemEvents(category, name, description, maxAge);
	}

	public IFMECleanupConfig getCleanupConfig() throws FMEServerException {
		return store().config();
	}

	public IFMECleanupTask getTask(String category, String name) throws FMEServerException {
		CleanupRecords.Task task = store().get(category, name);
		if (task == null) {
			throw Records.notFound("The cleanup task \"{1}\" of category \"{0}\" does not exist", category, name);
		}
		return copy(task);
	}

	public List<IFMECleanupTask> getTasks() throws FMEServerException {
		return getTasks(null);
	}

	public List<IFMECleanupTask> getTasks(IFMECleanupTask.Type type) throws FMEServerException {
		List<IFMECleanupTask> list = new ArrayList<IFMECleanupTask>();
		for (CleanupRecords.Task task : store().tasks()) {
			if (type == null || task.getType() == type) {
				list.add(copy(task));
			}
		}
		return list;
	}

	public boolean removeTask(String category, String name) throws FMEServerException {
		Records.user(session_);
		return store().remove(category, name);
	}

	public void resetCleanupConfig() throws FMEServerException {
		Records.user(session_);
		store().config(CleanupStore.defaults());
	}

	public boolean taskExists(String category, String name) throws FMEServerException {
		return store().get(category, name) != null;
	}

	public void updateCleanupConfig(IFMECleanupConfig config) throws FMEServerException {
		Records.user(session_);
		if (config == null || config.getWarningOp() == null || config.getCriticalOp() == null) {
			throw Records.unprocessable("The cleanup configuration must be given with its operations");
		}
		if (config.getWatchInterval() <= 0 || config.getTaskInterval() <= 0) {
			throw Records.unprocessable("The cleanup intervals must be positive");
		}
		for (long percent : new long[] { config.getWarningMinDiskSizePercent(), config.getCriticalMinDiskSizePercent() }) {
			if (percent < 0 || percent > 100) {
				throw Records.unprocessable("The disk space percentage {0} is not between 0 and 100", Long.toString(percent));
			}
		}
		if (config.getWarningMinDiskSizeGigabyte() < 0 || config.getCriticalMinDiskSizeGigabyte() < 0) {
			throw Records.unprocessable("The disk space sizes must not be negative");
		}
		IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
		for (String topic : new String[] { config.getWarningNotificationTopic(), config.getCriticalNotificationTopic() }) {
			if (topic != null && !topic.isEmpty() && !notifications.topicExists(topic)) {
				throw Records.unprocessable("The topic \"{0}\" does not exist", topic);
			}
		}
		store().config(new CleanupRecords.Config(config.getWatchInterval(), config.getTaskInterval(), config.getWarningNotificationTopic(),
			config.getWarningMinDiskSizeGigabyte(), config.getWarningMinDiskSizePercent(), config.getWarningOp(), config.getCriticalNotificationTopic(),
			config.getCriticalMinDiskSizeGigabyte(), config.getCriticalMinDiskSizePercent(), config.getCriticalOp()));
	}

	public void updateTask(IFMECleanupTask task) throws FMEServerException {
		Records.user(session_);
		CleanupRecords.Task copy = stored(task);
		synchronized (store()) {
			if (store().get(copy.category_, copy.name_) == null) {
				throw Records.notFound("The cleanup task \"{1}\" of category \"{0}\" does not exist", copy.category_, copy.name_);
			}
			store().put(copy);
		}
	}
}
