// Stands in for the core server's transformation manager queue: the jobs, their queue by priority and the engines that run them.
package COM.elrolix.fmeserver.standin.transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.repository.StandInRepositoryManager;

/**
 * The jobs of the stand-in, in memory (their results and logs are on disk). A submitted job
 * waits in the queue until an engine is free and the queue is not paused; the queue is ordered
 * by the TM directive priority (a lower number first, 100 by default), then by submission. The
 * number of engines is the setting "engines" of standin.properties. Job ids go on from the
 * highest one found in the results and logs folders, so they stay unique across restarts.
 */
final class JobStore {
	static final int kDefaultPriority = 100;

	static final class Job {
		long id_;
		FMETransformationRequest request_;
		String userName_;
		UUID runtimeUserID_;
		String sourceType_;
		String sourceID_;
		String description_;
		String tag_;
		int priority_ = kDefaultPriority;
		Date submitted_;
		Date delivered_;
		String engine_;
		volatile boolean abort_;
		final StandInTransformationResult result_ = new StandInTransformationResult();
	}

	final class Engine implements Runnable {
		final String name_;
		long current_ = -1;
		int successes_;
		int failures_;

		Engine(String name) {
			name_ = name;
		}

		public void run() {
			while (true) {
				Job job;
				try {
					job = next(this);
				} catch (InterruptedException e) {
					return;
				}
				try {
					StandInJobRunner.run(job);
				} catch (RuntimeException e) {
					synchronized (JobStore.this) {
						job.result_.status_ = FMEServerJobStatus.JOB_FAILURE;
						job.result_.statusMessage_ = "The job failed: " + e;
						job.result_.response_ = job.result_.statusMessage_;
						record(job);
					}
				}
				finished(this, job);
			}
		}
	}

	private final Map<Long, Job> jobs_ = new LinkedHashMap<Long, Job>();
	private final List<Job> queue_ = new ArrayList<Job>();
	private final List<Engine> engines_ = new ArrayList<Engine>();
	private long lastId_;
	private boolean paused_;

	static JobStore get() {
		return StandInState.get().getStore(JobStore.class, JobStore::new);
	}

	private JobStore() {
		StandInState state = StandInState.get();
		lastId_ = Math.max(highestId(state.getResultsFolder(), ""), highestId(state.getLogsFolder(), "job_"));
		int count = 2;
		try {
			count = Math.max(1, Integer.parseInt(state.getSetting("engines") == null ? "2" : state.getSetting("engines").trim()));
		} catch (NumberFormatException e) {
			count = 2;
		}
		for (int i = 1; i <= count; i++) {
			Engine engine = new Engine("STANDIN_ENGINE_" + i);
			engines_.add(engine);
			Thread thread = new Thread(engine, "stand-in engine " + i);
			thread.setDaemon(true);
			// the engines outlive the web application whose request made them: none of its classes
			thread.setContextClassLoader(JobStore.class.getClassLoader());
			thread.start();
		}
	}

	private static long highestId(File folder, String prefix) {
		long highest = 0;
		String[] names = folder.list();
		if (names != null) {
			for (String name : names) {
				String digits = name.startsWith(prefix) ? name.substring(prefix.length()).replaceFirst("\\..*$", "") : "";
				if (!digits.isEmpty() && digits.chars().allMatch(Character::isDigit) && digits.length() < 18) {
					highest = Math.max(highest, Long.parseLong(digits));
				}
			}
		}
		return highest;
	}

	synchronized Job submit(Job job) {
		job.id_ = ++lastId_;
		job.submitted_ = new Date();
		job.result_.id_ = job.id_;
		job.result_.status_ = FMEServerJobStatus.QUEUED;
		job.result_.statusMessage_ = "Queued";
		job.result_.response_ = "Job " + job.id_ + " is queued";
		job.result_.priority_ = job.priority_;
		job.result_.requested_ = job.submitted_;
		jobs_.put(job.id_, job);
		queue_.add(job);
		record(job);
		notifyAll();
		return job;
	}

	private synchronized Job next(Engine engine) throws InterruptedException {
		while (true) {
			if (!paused_ && !queue_.isEmpty()) {
				Job best = queue_.get(0);
				for (Job job : queue_) {
					if (job.priority_ < best.priority_ || (job.priority_ == best.priority_ && job.id_ < best.id_)) {
						best = job;
					}
				}
				queue_.remove(best);
				best.engine_ = engine.name_;
				best.result_.status_ = FMEServerJobStatus.PULLED;
				best.result_.statusMessage_ = "Running";
				best.result_.response_ = "Job " + best.id_ + " is running";
				best.result_.started_ = new Date();
				engine.current_ = best.id_;
				record(best);
				return best;
			}
			wait();
		}
	}

	private void finished(Engine engine, Job job) {
		// the run is among the user's recent workspaces before a caller waiting on the job hears of it
		StandInRepositoryManager.workspaceRan(job.userName_, job.request_.getRepository(), job.request_.getWorkspace());
		synchronized (this) {
			engine.current_ = -1;
			if (job.result_.status_ == FMEServerJobStatus.SUCCESS) {
				engine.successes_++;
			} else {
				engine.failures_++;
			}
			notifyAll();
		}
		StandInJobRunner.afterJob(job);
	}

	/** Records the job as it is now in the server database, when one is configured. */
	static void record(Job job) {
		StandInRecorder.job(new StandInJob(job), job.sourceType_, job.sourceID_, job.runtimeUserID_);
	}

	synchronized Job job(long id) {
		return jobs_.get(id);
	}

	synchronized List<Job> jobs() {
		return new ArrayList<Job>(jobs_.values());
	}

	/** Waits until the job has finished, at most the given time (0 or less: no limit). */
	synchronized Job await(long id, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		Job job = jobs_.get(id);
		while (job != null && !job.result_.status_.isFinished()) {
			long left = end - System.currentTimeMillis();
			if (timeoutMillis > 0 && left <= 0) {
				break;
			}
			wait(timeoutMillis > 0 ? left : 0);
		}
		return job;
	}

	static final int kFinished = 0;
	static final int kStopping = 1;
	static final int kAborted = 2;

	/**
	 * Aborts a queued job at once (kAborted); a running one stops at its next step (kStopping);
	 * a finished job stays as it is (kFinished).
	 */
	synchronized int abort(Job job) {
		if (job.result_.status_.isFinished()) {
			return kFinished;
		}
		job.abort_ = true;
		if (!queue_.remove(job)) {
			return kStopping;
		}
		job.result_.status_ = FMEServerJobStatus.ABORTED;
		job.result_.statusMessage_ = "The job was aborted before it ran";
		job.result_.response_ = job.result_.statusMessage_;
		job.result_.finished_ = new Date();
		record(job);
		notifyAll();
		return kAborted;
	}

	synchronized boolean remove(Job job) {
		return job.result_.status_.isFinished() && jobs_.remove(job.id_) != null;
	}

	synchronized void pause(boolean pause) {
		paused_ = pause;
		notifyAll();
	}

	synchronized boolean isPaused() {
		return paused_;
	}

	synchronized List<StandInEngine> engines() {
		List<StandInEngine> list = new ArrayList<StandInEngine>();
		for (Engine engine : engines_) {
			list.add(new StandInEngine(engine.name_, engine.current_, engine.successes_, engine.failures_));
		}
		return list;
	}

	/** Restarting an engine starts its counts anew (its thread runs on: it holds no state). */
	synchronized void resetEngines() {
		for (Engine engine : engines_) {
			engine.successes_ = 0;
			engine.failures_ = 0;
		}
	}
}
