// Stands in for the core server's scheduler: the tasks, and the thread that triggers them when their time comes.
package COM.elrolix.fmeserver.standin.schedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.notification.IFMENotificationManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * The tasks, in memory, and a thread that looks every second for enabled tasks whose trigger
 * time has come. Triggering a transformation task submits its job, as the task's user, through
 * the transformation manager; a task that skips while its job runs does nothing while its last
 * job has not finished. Triggering a notification task publishes its name to its topic.
 */
final class ScheduleStore {
	static final class Entry {
		StandInTask task_;
		Date next_;
		final List<Long> pending_ = new ArrayList<Long>();
		long elapsedTotal_;
	}

	final Map<String, Entry> tasks_ = new LinkedHashMap<String, Entry>();

	static ScheduleStore get() {
		return StandInState.get().getStore(ScheduleStore.class, ScheduleStore::new);
	}

	private ScheduleStore() {
		Thread thread = new Thread(this::tick, "stand-in scheduler");
		thread.setDaemon(true);
		// the scheduler outlives the web application whose request made it: none of its classes
		thread.setContextClassLoader(ScheduleStore.class.getClassLoader());
		thread.start();
	}

	static String key(String category, String name) {
		return category + "\u0000" + name;
	}

	/** Keeps the task and works out when it fires next. */
	synchronized void put(StandInTask task) {
		String key = key(task.config_.getCategory(), task.config_.getName());
		Entry entry = tasks_.get(key);
		if (entry == null) {
			entry = new Entry();
			tasks_.put(key, entry);
		} else if (entry.task_.config_ instanceof StandInTransformationTaskConfig && task.config_ instanceof StandInTransformationTaskConfig) {
			StandInTransformationTaskConfig before = (StandInTransformationTaskConfig) entry.task_.config_;
			((StandInTransformationTaskConfig) task.config_).totalRuns_ = before.totalRuns_;
			((StandInTransformationTaskConfig) task.config_).avgElapsedTime_ = before.avgElapsedTime_;
		}
		entry.task_ = task;
		entry.next_ = task.trigger_.next(new Date());
	}

	private void tick() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			List<Entry> due = new ArrayList<Entry>();
			Date now = new Date();
			synchronized (this) {
				for (Entry entry : tasks_.values()) {
					updateStatistics(entry);
					if (entry.task_.isEnabled_ && entry.next_ != null && !entry.next_.after(now)) {
						due.add(entry);
						entry.next_ = entry.task_.trigger_.next(now);
					}
				}
			}
			for (Entry entry : due) {
				try {
					run(entry, false);
				} catch (FMEServerException | RuntimeException e) {
					// a task whose job cannot be submitted tries again at its next time
				}
			}
		}
	}

	/** Runs the task's job now (or publishes, for a notification task); skipping tasks wait for their last job unless forced. */
	void run(Entry entry, boolean force) throws FMEServerException {
		StandInTask task;
		synchronized (this) {
			task = entry.task_;
			updateStatistics(entry);
			if (!force && task.skipIfJobRunning_ && !entry.pending_.isEmpty()) {
				return;
			}
		}
		IFMEServerSession session = StandInSession.internal();
		if (task.config_ instanceof StandInNotificationTaskConfig) {
			StandInNotificationTaskConfig config = (StandInNotificationTaskConfig) task.config_;
			IFMENotificationManager notifications = session.getNotificationManager();
			Map<String, String> message = new LinkedHashMap<String, String>();
			message.put("category", config.category_);
			message.put("name", config.name_);
			message.put("time", new Date().toString());
			notifications.publishNotification(notifications.createNotification(config.topic_, message));
			return;
		}
		StandInTransformationTaskConfig config = (StandInTransformationTaskConfig) task.config_;
		FMETransformationRequest request = FMETransformationRequest.getTransformationRequestFromEngineRequest(config.request_.toString());
		long id = session.getTransformationManager().submitJob(request, "SCHEDULE", config.category_ + "/" + config.name_, task.userName_, null);
		synchronized (this) {
			entry.pending_.add(Long.valueOf(id));
		}
	}

	/** Counts the task's finished jobs into its statistics. */
	private void updateStatistics(Entry entry) {
		if (entry.pending_.isEmpty() || !(entry.task_.config_ instanceof StandInTransformationTaskConfig)) {
			return;
		}
		IFMETransformationManager jobs = StandInSession.internal().getTransformationManager();
		StandInTransformationTaskConfig config = (StandInTransformationTaskConfig) entry.task_.config_;
		for (java.util.Iterator<Long> i = entry.pending_.iterator(); i.hasNext();) {
			try {
				IFMEJob job = jobs.getJob(i.next().longValue());
				if (!job.getJobStatus().isFinished()) {
					continue;
				}
				config.totalRuns_++;
				if (job.getDateStarted() != null && job.getDateFinished() != null) {
					entry.elapsedTotal_ += job.getDateFinished().getTime() - job.getDateStarted().getTime();
				}
				config.avgElapsedTime_ = entry.elapsedTotal_ / config.totalRuns_;
			} catch (FMEServerException e) {
				// the job is gone (deleted): it is not counted
			}
			i.remove();
		}
	}
}
