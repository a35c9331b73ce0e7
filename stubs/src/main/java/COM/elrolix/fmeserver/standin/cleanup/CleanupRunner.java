// Stands in for the core server's cleanup service: runs the enabled cleanup tasks and watches the free disk space.
package COM.elrolix.fmeserver.standin.cleanup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.automation.IFMEAutomation;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationLog;
import COM.elrolix.fmeserver.api.automation.IFMEAutomationManager;
import COM.elrolix.fmeserver.api.cleanup.IFMECleanupConfig.CleanupConfigOp;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * A background thread, started when the cleanup area is first used, that every taskInterval
 * seconds of the configuration runs each enabled task, and every watchInterval seconds measures
 * the free space of the data folder's disk: below the warning criteria it publishes to the warning
 * topic, below the critical ones to the critical topic and runs the tasks at once. The criteria are
 * a size in gigabytes and a percentage, both (AND) or either (OR) under the minimum.
 *
 * The tasks act through the managers of an internal session: completed jobs by
 * deleteCompletedJobs (JOB_MAX_AGE_SECONDS), system events by deleteCompletedEvents
 * (MAX_AGE_SECONDS), expired tokens of every account whose expiry is older than the age, the log of
 * every automation whose newest entry is older than the age, and files older than the age under the
 * task's source, a folder or "$(shared resource name)/path", whose names pass its filter ("ENDSWITH
 * suffix", "NOTENDSWITH suffix"; anything else keeps every name).
 */
final class CleanupRunner implements Runnable {
	private static final Logger logger_ = Logger.getLogger(CleanupRunner.class.getName());
	private static final long kTickMillis = 10000;

	private static boolean started_;

	private long lastTasks_ = System.currentTimeMillis();
	private long lastWatch_ = 0;

	private CleanupRunner() {
	}

	/** Starts the runner, once per JVM. */
	static synchronized void start() {
		if (!started_) {
			started_ = true;
			Thread thread = new Thread(new CleanupRunner(), "stand-in cleanup");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private static CleanupStore store() {
		return StandInState.get().getStore(CleanupStore.class, CleanupStore::new);
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(kTickMillis);
			} catch (InterruptedException e) {
				return;
			}
			CleanupRecords.Config config = store().config();
			long now = System.currentTimeMillis();
			if (now - lastWatch_ >= config.watchInterval_ * 1000L) {
				lastWatch_ = now;
				if (watch(config)) {
					lastTasks_ = 0;
				}
			}
			if (now - lastTasks_ >= config.taskInterval_ * 1000L) {
				lastTasks_ = now;
				runTasks(store().tasks());
			}
		}
	}

	/** Publishes low disk space; true when it is critical. */
	private static boolean watch(CleanupRecords.Config config) {
		File data = StandInState.get().getDataFolder();
		long total = data.getTotalSpace();
		long free = data.getUsableSpace();
		if (total <= 0) {
			return false;
		}
		long percent = free * 100 / total;
		long gigabytes = free / (1024L * 1024 * 1024);
		boolean critical = below(gigabytes, percent, config.criticalGigabytes_, config.criticalPercent_, config.criticalOp_);
		boolean warning = below(gigabytes, percent, config.warningGigabytes_, config.warningPercent_, config.warningOp_);
		try {
			if (critical) {
				publish(config.criticalTopic_, "critical", gigabytes, percent, data);
			} else if (warning) {
				publish(config.warningTopic_, "warning", gigabytes, percent, data);
			}
		} catch (FMEServerException | RuntimeException e) {
			logger_.log(Level.WARNING, "Cannot publish the disk space of " + data, e);
		}
		return critical;
	}

	private static boolean below(long gigabytes, long percent, long minGigabytes, long minPercent, CleanupConfigOp op) {
		boolean size = gigabytes < minGigabytes;
		boolean share = percent < minPercent;
		return op == CleanupConfigOp.OR ? size || share : size && share;
	}

	private static void publish(String topic, String level, long gigabytes, long percent, File data) throws FMEServerException {
		if (topic == null || topic.isEmpty()) {
			return;
		}
		Map<String, String> message = new LinkedHashMap<String, String>();
		message.put("level", level);
		message.put("path", data.getAbsolutePath());
		message.put("free_gigabytes", Long.toString(gigabytes));
		message.put("free_percent", Long.toString(percent));
		IFMENotificationManager notifications = StandInSession.internal().getNotificationManager();
		notifications.publishNotification(notifications.createNotification(topic, message));
	}

	static void runTasks(List<CleanupRecords.Task> tasks) {
		for (CleanupRecords.Task task : tasks) {
			if (!task.getIsEnabled()) {
				continue;
			}
			try {
				run(task);
			} catch (FMEServerException | RuntimeException e) {
				logger_.log(Level.WARNING, "The cleanup task " + task.category_ + "/" + task.name_ + " failed", e);
			}
		}
	}

	private static void run(CleanupRecords.Task task) throws FMEServerException {
		StandInSession internal = StandInSession.internal();
		long cutoff = System.currentTimeMillis() - task.maxAge_ * 1000L;
		switch (task.getType()) {
		case DeleteJobs:
			internal.getTransformationManager().deleteCompletedJobs(Collections.singletonMap("JOB_MAX_AGE_SECONDS", Long.toString(task.maxAge_)));
			break;
		case DeleteSystemEvents:
			internal.getSystemEventManager().deleteCompletedEvents(Collections.singletonMap("MAX_AGE_SECONDS", Long.toString(task.maxAge_)));
			break;
		case DeleteExpiredTokens:
			IFMESecurityManager security = internal.getSecurityManager();
			for (IFMEUserAccount account : security.getUserAccounts(null)) {
				for (IFMEUserToken token : security.getUserTokens(account.getUserName(), Collections.singletonMap("USERTOKEN_EXPIRED", "TRUE"))) {
					Date expiry = token.getExpirationDate();
					if (expiry != null && expiry.getTime() < cutoff) {
						security.removeUserToken(account.getUserName(), token.getName());
					}
				}
			}
			break;
		case DeleteAutomationLogs:
			IFMEAutomationManager automations = internal.getAutomationManager();
			for (IFMEAutomation automation : automations.getAutomations(0, -1, null, IFMEAutomationManager.OwnershipFilter.All, IFMEAutomationManager.RunningFilter.All)) {
				IFMEAutomationLog log = automations.getAutomationLog(automation.getId(), null, true, true, true, true, "desc", 0, 1);
				if (!log.getEntries().isEmpty() && log.getEntries().get(0).getTime().getTime() < cutoff) {
					automations.clearAutomationLog(automation.getId());
				}
			}
			break;
		case DeleteFiles:
			CleanupRecords.DeleteFiles files = (CleanupRecords.DeleteFiles) task;
			deleteFiles(resolve(internal, files.source_.getFullPath()), files.filter_, cutoff);
			break;
		default:
			break;
		}
	}

	/** A source path, "$(resource)/path" being a path of a shared resource on disk. */
	static File resolve(StandInSession internal, String source) throws FMEServerException {
		if (source != null && source.startsWith("$(")) {
			int close = source.indexOf(')');
			if (close > 2) {
				IFMESharedResource resource = internal.getSharedResourceManager().getMountPointWithDecryptedSecrets(source.substring(2, close));
				String dir = resource.getPropertyAccessor().getProperty("KEYWORDS", "DIR");
				if (dir == null) {
					throw new FMEServerException("The shared resource " + resource.getName() + " is not on this machine's disk");
				}
				return new File(dir, source.substring(close + 1));
			}
		}
		return new File(source == null ? "" : source);
	}

	private static boolean passes(String name, String filter) {
		if (filter != null) {
			String trimmed = filter.trim();
			if (trimmed.startsWith("NOTENDSWITH ")) {
				return !name.endsWith(trimmed.substring("NOTENDSWITH ".length()).trim());
			}
			if (trimmed.startsWith("ENDSWITH ")) {
				return name.endsWith(trimmed.substring("ENDSWITH ".length()).trim());
			}
		}
		return true;
	}

	private static void deleteFiles(File folder, String filter, long cutoff) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		List<File> list = new ArrayList<File>();
		Collections.addAll(list, children);
		for (File child : list) {
			if (child.isDirectory()) {
				deleteFiles(child, filter, cutoff);
				String[] left = child.list();
				if (left != null && left.length == 0 && child.lastModified() < cutoff) {
					child.delete();
				}
			} else if (child.lastModified() < cutoff && passes(child.getName(), filter)) {
				child.delete();
			}
		}
	}
}
