// Stands in for the core server's cleanup records: the tasks of each type, the locations and the disk-space configuration.
package COM.elrolix.fmeserver.standin.cleanup;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMELocation;

/** The records of the cleanup area: one task class per type, each with its age in seconds. */
final class CleanupRecords {
	private CleanupRecords() {
	}

	abstract static class Task implements IFMECleanupTask {
		final String category_;
		final String name_;
		final String description_;
		private boolean enabled_ = true;
		final long maxAge_;

		Task(String category, String name, String description, long maxAge) {
			category_ = category;
			name_ = name;
			description_ = description;
			maxAge_ = maxAge;
		}

		public String getCategory() {
			return category_;
		}

		public String getName() {
			return name_;
		}

		public String getDescription() {
			return description_;
		}

		public boolean getIsEnabled() {
			return enabled_;
		}

		public void setIsEnabled(boolean enabled) {
			enabled_ = enabled;
		}
	}

	static class DeleteFiles extends Task implements IFMEDeleteFileTask {
		final IFMELocation source_;
		final String filter_;

		DeleteFiles(String category, String name, String description, IFMELocation source, String filter, long maxAge) {
			super(category, name, description, maxAge);
			source_ = source;
			filter_ = filter;
		}

		public String getFileFilter() {
			return filter_;
		}

		public long getMaxFileAge() {
			return maxAge_;
		}

		public IFMELocation getSource() {
			return source_;
		}

		public Type getType() {
			return Type.DeleteFiles;
		}
	}

	static class DeleteJobs extends Task implements IFMEDeleteJobHistoryTask {
		DeleteJobs(String category, String name, String description, long maxAge) {
			super(category, name, description, maxAge);
		}

		public long getMaxJobAge() {
			return maxAge_;
		}

		public Type getType() {
			return Type.DeleteJobs;
		}
	}

	static class DeleteExpiredTokens extends Task implements IFMEDeleteExpiredTokenTask {
		DeleteExpiredTokens(String category, String name, String description, long maxAge) {
			super(category, name, description, maxAge);
		}

		public long getMaxExpiredTokenAge() {
			return maxAge_;
		}

		public Type getType() {
			return Type.DeleteExpiredTokens;
		}
	}

	static class DeleteSystemEvents extends Task implements IFMEDeleteSystemEventHistoryTask {
		DeleteSystemEvents(String category, String name, String description, long maxAge) {
			super(category, name, description, maxAge);
		}

		public long getMaxSystemEventAge() {
			return maxAge_;
		}

		public Type getType() {
			return Type.DeleteSystemEvents;
		}
	}

	static class DeleteAutomationLogs extends Task implements IFMEDeleteAutomationLogsTask {
		DeleteAutomationLogs(String category, String name, String description, long maxAge) {
			super(category, name, description, maxAge);
		}

		public long getMaxAge() {
			return maxAge_;
		}

		public Type getType() {
			return Type.DeleteAutomationLogs;
		}
	}

	static class Location implements IFMELocation {
		private final String fullPath_;

		Location(String fullPath) {
			fullPath_ = fullPath;
		}

		public String getFullPath() {
			return fullPath_;
		}
	}

	static class Config implements IFMECleanupConfig {
		final long watchInterval_;
		final long taskInterval_;
		final String warningTopic_;
		final long warningGigabytes_;
		final long warningPercent_;
		final CleanupConfigOp warningOp_;
		final String criticalTopic_;
		final long criticalGigabytes_;
		final long criticalPercent_;
		final CleanupConfigOp criticalOp_;

		Config(long watchInterval, long taskInterval, String warningTopic, long warningGigabytes, long warningPercent, CleanupConfigOp warningOp,
				String criticalTopic, long criticalGigabytes, long criticalPercent, CleanupConfigOp criticalOp) {
			watchInterval_ = watchInterval;
			taskInterval_ = taskInterval;
			warningTopic_ = warningTopic;
			warningGigabytes_ = warningGigabytes;
			warningPercent_ = warningPercent;
			warningOp_ = warningOp;
			criticalTopic_ = criticalTopic;
			criticalGigabytes_ = criticalGigabytes;
			criticalPercent_ = criticalPercent;
			criticalOp_ = criticalOp;
		}

		public long getCriticalMinDiskSizeGigabyte() {
			return criticalGigabytes_;
		}

		public long getCriticalMinDiskSizePercent() {
			return criticalPercent_;
		}

		public String getCriticalNotificationTopic() {
			return criticalTopic_;
		}

		public CleanupConfigOp getCriticalOp() {
			return criticalOp_;
		}

		public long getTaskInterval() {
			return taskInterval_;
		}

		public long getWarningMinDiskSizeGigabyte() {
			return warningGigabytes_;
		}

		public long getWarningMinDiskSizePercent() {
			return warningPercent_;
		}

		public String getWarningNotificationTopic() {
			return warningTopic_;
		}

		public CleanupConfigOp getWarningOp() {
			return warningOp_;
		}

		public long getWatchInterval() {
			return watchInterval_;
		}
	}
}
