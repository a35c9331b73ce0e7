// Stands in for the core server's migration task records: the backups and restores that ran or run.
package COM.elrolix.fmeserver.standin.configuration;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationConstants.MigrationContentType;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationFilter;
import COM.elrolix.fmeserver.api.configuration.migration.IFMEConfigurationMigrationJob;
import COM.elrolix.fmeserver.standin.StandInState;

/** The migration tasks by id; each task's log is data/logs/migration/task_&lt;id&gt;.log. */
public class MigrationStore {
	final Map<Long, Job> jobs_ = new LinkedHashMap<Long, Job>();
	private long nextId_ = 1;

	synchronized long nextId() {
		return nextId_++;
	}

	static File log(long id) {
		return new File(StandInState.get().folder("logs/migration"), "task_" + id + ".log");
	}

	/** A task; its fields change as it runs, under the store's lock. */
	static class Job implements IFMEConfigurationMigrationJob {
		final long id_;
		final String type_;
		final MigrationContentType contentType_;
		final String userName_;
		final String resourceName_;
		final String packagePath_;
		final String packageName_;
		final IFMEConfigurationFilter filter_;
		final Map<String, String> nmDirectives_;
		final String updateMode_;
		final String projectUpdateMode_;
		final Boolean pauseNotifications_;
		final Boolean disableProjectItems_;
		final Boolean excludeSensitiveData_;
		String status_ = "SUBMITTED";
		String result_;
		Date started_;
		Date finished_;

		Job(long id, String type, MigrationContentType contentType, String userName, String resourceName, String packagePath, String packageName,
				IFMEConfigurationFilter filter, Map<String, String> directives, Map<String, String> nmDirectives) {
			id_ = id;
			type_ = type;
			contentType_ = contentType;
			userName_ = userName;
			resourceName_ = resourceName;
			packagePath_ = packagePath;
			packageName_ = packageName;
			filter_ = filter;
			nmDirectives_ = nmDirectives == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(nmDirectives);
			Map<String, String> theDirectives = directives == null ? new LinkedHashMap<String, String>() : directives;
			boolean export = "EXPORT".equals(type);
			updateMode_ = export ? null : theDirectives.getOrDefault("IMPORT_MODE", "INSERT");
			projectUpdateMode_ = export ? null : theDirectives.getOrDefault("PROJECT_IMPORT_MODE", updateMode_);
			pauseNotifications_ = export ? null : Boolean.valueOf(theDirectives.getOrDefault("PAUSE_NOTIFICATIONS", "true"));
			disableProjectItems_ = export ? null : Boolean.valueOf(theDirectives.get("DISABLE_PROJECT_ITEMS"));
			excludeSensitiveData_ = export ? Boolean.valueOf(theDirectives.get("EXCLUDE_SENSITIVE_INFO")) : null;
		}

		synchronized boolean isRunning() {
			return status_.equals("SUBMITTED") || status_.equals("IN_PROCESS");
		}

		public MigrationContentType getContentType() {
			return contentType_;
		}

		public Boolean getDisableProjectItems() {
			return disableProjectItems_;
		}

		public Boolean getExcludeSensitiveData() {
			return excludeSensitiveData_;
		}

		public IFMEConfigurationFilter getFilter() {
			return filter_;
		}

		public long getJobId() {
			return id_;
		}

		public Map<String, String> getNmDirectives() {
			return new LinkedHashMap<String, String>(nmDirectives_);
		}

		public String getPackageName() {
			return packageName_;
		}

		public String getPackagePath() {
			return packagePath_;
		}

		public Boolean getPauseNotifications() {
			return pauseNotifications_;
		}

		public String getProjectUpdateMode() {
			return projectUpdateMode_;
		}

		public String getResourceName() {
			return resourceName_;
		}

		public synchronized String getResult() {
			return result_;
		}

		public synchronized String getStatus() {
			return status_;
		}

		public synchronized Date getTimeFinished() {
			return finished_ == null ? null : new Date(finished_.getTime());
		}

		public synchronized Date getTimeStarted() {
			return started_ == null ? null : new Date(started_.getTime());
		}

		public String getType() {
			return type_;
		}

		public String getUpdateMode() {
			return updateMode_;
		}

		public String getUserName() {
			return userName_;
		}
	}
}
