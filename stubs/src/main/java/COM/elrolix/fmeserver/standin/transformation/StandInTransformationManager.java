// Stands in for the core server: the jobs (submit, transact, wait, abort, lists), their logs and results, and the engines.
package COM.elrolix.fmeserver.standin.transformation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEEngine;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMEJobMetrics;
import COM.elrolix.fmeserver.api.IFMELogFileInfo;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants.FMEServerJobStatus;
import COM.elrolix.fmeserver.api.IFMETransformationManager;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.database.StandInRecorder;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The jobs, run by the stand-in's engines (JobStore, StandInJobRunner). A job belongs to the
 * user it runs as; a user sees and changes their own jobs, an administrator everyone's. Lists
 * take the directives JOB_USER, JOB_IDS (space separated), JOB_ID_MIN, JOB_SORT (id, status,
 * dateSubmitted, dateFinished or userName; a leading '-' reverses; the default is by id,
 * completed jobs newest first) and JOB_LIMIT ("offset count"). abortJobs and deleteCompletedJobs
 * take JOB_IDS, JOB_USER, JOB_CATEGORY (QUEUED, RUNNING or COMPLETED) and JOB_MAX_AGE_SECONDS
 * (only jobs submitted longer ago).
 */
public class StandInTransformationManager implements IFMETransformationManager {
	private static final String kQueued = "QUEUED";
	private static final String kRunning = "RUNNING";
	private static final String kCompleted = "COMPLETED";

	private final StandInSession session_;

	public StandInTransformationManager(StandInSession session) {
		session_ = session;
	}

	private IFMEIdentity identity() throws FMEServerException {
		return session_.signedIn();
	}

	private static JobStore store() {
		return JobStore.get();
	}

	// ---- submitting

	private JobStore.Job job(IFMETransformationRequest request, String runtimeUserName, UUID runtimeUserID, String sourceType, String sourceID) throws FMEServerException {
		IFMEIdentity identity = identity();
		if (!(request instanceof FMETransformationRequest)) {
			throw StandInErrors.unprocessable("The request must be made by createTransformationRequest");
		}
		FMETransformationRequest r = (FMETransformationRequest) request;
		if (r.getRepository() == null || r.getWorkspace() == null) {
			throw StandInErrors.unprocessable("The request names no repository or workspace");
		}
		JobStore.Job job = new JobStore.Job();
		FMETransformationRequest copy = FMETransformationRequest.getTransformationRequestFromEngineRequest(r.toString());
		job.request_ = copy;
		job.userName_ = runtimeUserName != null ? runtimeUserName : identity.getUserName();
		job.runtimeUserID_ = runtimeUserID != null ? runtimeUserID : identity.getId();
		job.sourceType_ = sourceType;
		job.sourceID_ = sourceID;
		Object description = copy.getTMDirective("description");
		job.description_ = description == null ? null : description.toString();
		Object tag = copy.getTMDirective("tag");
		job.tag_ = tag == null ? null : tag.toString();
		Object priority = copy.getTMDirective("priority");
		if (priority != null) {
			try {
				job.priority_ = Integer.parseInt(priority.toString().trim());
			} catch (NumberFormatException e) {
				throw StandInErrors.unprocessable("The priority \"" + priority + "\" is not a number");
			}
		}
		job.result_.requesterHost_ = session_.getServerConnectionInfo() == null ? null : session_.getServerConnectionInfo().getHost();
		return store().submit(job);
	}

	public long submitJob(IFMETransformationRequest request) throws FMEServerException {
		return job(request, null, null, null, null).id_;
	}

	/** Submits the job to run as the given user (an app's runtime user), recording its source. */
	public long submitJob(IFMETransformationRequest request, String sourceType, String sourceID, String runtimeUserName, UUID runtimeUserID) throws FMEServerException {
		return job(request, runtimeUserName, runtimeUserID, sourceType, sourceID).id_;
	}

	/** Submits the job to run as the user of that id. */
	public long submitJob(IFMETransformationRequest request, UUID id) throws FMEServerException {
		return job(request, null, id, null, null).id_;
	}

	/** Submits each request; the list holds the job ids (Long). */
	/** One entry a request: its job id, the FMEServerException that refused it, or null for a null request. */
	public List<Object> submitJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
		List<Object> ids = new ArrayList<Object>();
		for (IFMETransformationRequest request : requests) {
			try {
				ids.add(request == null ? null : Long.valueOf(submitJob(request)));
			} catch (FMEServerException e) {
				ids.add(e);
			}
		}
		return ids;
	}

	public IFMETransformationResult transactJob(IFMETransformationRequest request) throws FMEServerException {
		return await(job(request, null, null, null, null), 0);
	}

	public IFMETransformationResult transactJob(IFMETransformationRequest request, String sourceType, String sourceID, String runtimeUserName, UUID runtimeUserID) throws FMEServerException {
		return await(job(request, runtimeUserName, runtimeUserID, sourceType, sourceID), 0);
	}

	/** Runs the job and waits for it at most longPollInterval seconds; the result then tells how far it got. */
	public IFMETransformationResult transactJob(IFMETransformationRequest request, int longPollInterval, UUID id) throws FMEServerException {
		return await(job(request, null, id, null, null), Math.max(1, longPollInterval) * 1000L);
	}

	/** Runs each request in turn; the list holds the results (as submitJobs: an exception or null in a refused or null request's place). */
	public List<Object> transactJobs(List<IFMETransformationRequest> requests) throws FMEServerException {
		List<Object> results = new ArrayList<Object>();
		for (IFMETransformationRequest request : requests) {
			try {
				results.add(request == null ? null : transactJob(request));
			} catch (FMEServerException e) {
				results.add(e);
			}
		}
		return results;
	}

	/** Waits for the job at most longPollInterval seconds (0 or less: until it ends). */
	public IFMETransformationResult waitForJob(long jobid, int longPollInterval) throws FMEServerException {
		return await(ownJob(jobid), longPollInterval > 0 ? longPollInterval * 1000L : 0);
	}

	private StandInTransformationResult await(JobStore.Job job, long timeoutMillis) throws FMEServerException {
		try {
			store().await(job.id_, timeoutMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.COMMUNICATION, "Interrupted while waiting for job " + job.id_);
		}
		synchronized (store()) {
			if (job.result_.status_.isFinished() && job.delivered_ == null) {
				job.delivered_ = new Date();
			}
			return job.result_.copy();
		}
	}

	/** Fills the result of a finished job; false while the job has not finished. */
	public boolean getJobResult(long jobID, IFMETransformationResult result) throws FMEServerException {
		JobStore.Job job = ownJob(jobID);
		if (!(result instanceof StandInTransformationResult)) {
			throw StandInErrors.unprocessable("The result must be made by createTransformationResult");
		}
		synchronized (store()) {
			if (!job.result_.status_.isFinished()) {
				return false;
			}
			if (job.delivered_ == null) {
				job.delivered_ = new Date();
			}
			((StandInTransformationResult) result).fill(job.result_);
			return true;
		}
	}

	// ---- jobs

	/** The job, if the caller may see it; NOT_FOUND otherwise. */
	private JobStore.Job ownJob(long jobID) throws FMEServerException {
		IFMEIdentity identity = identity();
		JobStore.Job job = store().job(jobID);
		if (job == null) {
			throw StandInErrors.notFound("The job", Long.toString(jobID));
		}
		if (!mayHandle(identity, job)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not handle job " + jobID);
		}
		return job;
	}

	private static boolean mayHandle(IFMEIdentity identity, JobStore.Job job) {
		return identity.getUserName().equalsIgnoreCase(job.userName_) || StandInSecurityManager.isAdministrator(identity);
	}

	public IFMEJob getJob(long jobID) throws FMEServerException {
		JobStore.Job job = ownJob(jobID);
		synchronized (store()) {
			return new StandInJob(job);
		}
	}

	public void abortJob(long jobID) throws FMEServerException {
		JobStore.Job job = ownJob(jobID);
		int state = store().abort(job);
		if (state == JobStore.kFinished) {
			throw StandInErrors.unprocessable("Job " + jobID + " has already finished");
		}
		if (state == JobStore.kAborted) {
			StandInJobRunner.abortedInQueue(job);
		}
	}

	public void abortJobs(Map<String, String> directives) throws FMEServerException {
		for (JobStore.Job job : select(directives, null, true)) {
			if (!job.result_.status_.isFinished() && store().abort(job) == JobStore.kAborted) {
				StandInJobRunner.abortedInQueue(job);
			}
		}
	}

	/** Removes finished jobs with their results and logs. */
	public void deleteCompletedJobs(Map<String, String> directives) throws FMEServerException {
		StandInState state = StandInState.get();
		for (JobStore.Job job : select(directives, kCompleted, true)) {
			if (store().remove(job)) {
				StandInRecorder.jobDeleted(job.id_);
				deleteTree(new File(state.getResultsFolder(), Long.toString(job.id_)));
				new File(state.getLogsFolder(), FMEServerUtils.getLogFileNameFromJobID(job.id_)).delete();
			}
		}
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	private static String category(JobStore.Job job) {
		FMEServerJobStatus status = job.result_.status_;
		return status.isFinished() ? kCompleted : status == FMEServerJobStatus.PULLED ? kRunning : kQueued;
	}

	/** The jobs the caller may see in the category (all for null) that the directives keep, sorted. */
	private List<JobStore.Job> select(Map<String, String> directives, String category, boolean forChange) throws FMEServerException {
		IFMEIdentity identity = identity();
		String user = StandInPaging.get(directives, "JOB_USER");
		String only = StandInPaging.get(directives, "JOB_CATEGORY");
		Set<Long> ids = null;
		if (StandInPaging.get(directives, "JOB_IDS") != null) {
			ids = new HashSet<Long>();
			for (String id : directives.get("JOB_IDS").trim().split("[\\s,]+")) {
				try {
					ids.add(Long.valueOf(id));
				} catch (NumberFormatException e) {
					throw StandInErrors.unprocessable("\"" + id + "\" is not a job id");
				}
			}
		}
		long minId = Long.MIN_VALUE;
		if (StandInPaging.get(directives, "JOB_ID_MIN") != null) {
			minId = Long.parseLong(directives.get("JOB_ID_MIN").trim());
		}
		long olderThan = Long.MAX_VALUE;
		if (forChange && StandInPaging.get(directives, "JOB_MAX_AGE_SECONDS") != null) {
			olderThan = System.currentTimeMillis() - Long.parseLong(directives.get("JOB_MAX_AGE_SECONDS").trim()) * 1000L;
		}
		List<JobStore.Job> jobs = new ArrayList<JobStore.Job>();
		synchronized (store()) {
			for (JobStore.Job job : store().jobs()) {
				String c = category(job);
				if ((category == null || category.equals(c)) && (only == null || only.equalsIgnoreCase(c)) && mayHandle(identity, job)
						&& (user == null || user.equalsIgnoreCase(job.userName_)) && (ids == null || ids.contains(job.id_)) && job.id_ >= minId
						&& job.submitted_.getTime() < olderThan) {
					jobs.add(job);
				}
			}
		}
		String sort = StandInPaging.get(directives, "JOB_SORT");
		Comparator<JobStore.Job> order = Comparator.comparingLong(j -> j.id_);
		boolean reverse = kCompleted.equals(category);
		if (sort != null && !sort.trim().isEmpty()) {
			String field = sort.trim();
			reverse = field.startsWith("-");
			field = reverse ? field.substring(1) : field;
			if ("status".equalsIgnoreCase(field)) {
				order = Comparator.comparing((JobStore.Job j) -> j.result_.status_.name()).thenComparing(order);
			} else if ("userName".equalsIgnoreCase(field)) {
				order = Comparator.comparing((JobStore.Job j) -> j.userName_ == null ? "" : j.userName_, String.CASE_INSENSITIVE_ORDER).thenComparing(order);
			} else if ("dateFinished".equalsIgnoreCase(field)) {
				order = Comparator.comparing((JobStore.Job j) -> j.result_.finished_, Comparator.nullsLast(Comparator.<Date>naturalOrder())).thenComparing(order);
			}
		}
		Collections.sort(jobs, reverse ? order.reversed() : order);
		return jobs;
	}

	private ArrayList<IFMEJob> list(String category, String user, Map<String, String> directives) throws FMEServerException {
		Map<String, String> filter = directives == null ? new HashMap<String, String>() : new HashMap<String, String>(directives);
		if (user != null) {
			filter.put("JOB_USER", user);
		}
		List<JobStore.Job> jobs = select(filter, category, false);
		List<IFMEJob> snapshots = new ArrayList<IFMEJob>();
		synchronized (store()) {
			for (JobStore.Job job : jobs) {
				snapshots.add(new StandInJob(job));
			}
		}
		return StandInPaging.page(snapshots, StandInPaging.get(directives, "JOB_LIMIT"));
	}

	private long count(String category, String user, Map<String, String> directives) throws FMEServerException {
		Map<String, String> filter = directives == null ? new HashMap<String, String>() : new HashMap<String, String>(directives);
		if (user != null) {
			filter.put("JOB_USER", user);
		}
		return select(filter, category, false).size();
	}

	public ArrayList<IFMEJob> getQueuedJobs(Map<String, String> directives) throws FMEServerException {
		return list(kQueued, null, directives);
	}

	public ArrayList<IFMEJob> getQueuedJobs(String user, Map<String, String> directives) throws FMEServerException {
		return list(kQueued, user, directives);
	}

	public ArrayList<IFMEJob> getRunningJobs(Map<String, String> directives) throws FMEServerException {
		return list(kRunning, null, directives);
	}

	public ArrayList<IFMEJob> getRunningJobs(String user, Map<String, String> directives) throws FMEServerException {
		return list(kRunning, user, directives);
	}

	public ArrayList<IFMEJob> getCompletedJobs(Map<String, String> directives) throws FMEServerException {
		return list(kCompleted, null, directives);
	}

	public ArrayList<IFMEJob> getCompletedJobs(String user, Map<String, String> directives) throws FMEServerException {
		return list(kCompleted, user, directives);
	}

	public long getNumQueuedJobs(Map<String, String> directives) throws FMEServerException {
		return count(kQueued, null, directives);
	}

	public long getNumQueuedJobs(String user, Map<String, String> directives) throws FMEServerException {
		return count(kQueued, user, directives);
	}

	public long getNumRunningJobs(Map<String, String> directives) throws FMEServerException {
		return count(kRunning, null, directives);
	}

	public long getNumRunningJobs(String user, Map<String, String> directives) throws FMEServerException {
		return count(kRunning, user, directives);
	}

	public long getNumCompletedJobs(Map<String, String> directives) throws FMEServerException {
		return count(kCompleted, null, directives);
	}

	public long getNumCompletedJobs(String user, Map<String, String> directives) throws FMEServerException {
		return count(kCompleted, user, directives);
	}

	/** Totals of the caller's visible jobs; queued and running ones per tag (the queue; "Default" without one). */
	public IFMEJobMetrics getJobMetrics() throws FMEServerException {
		final Map<String, Long> queued = new HashMap<String, Long>();
		final Map<String, Long> running = new HashMap<String, Long>();
		long completed = 0;
		for (JobStore.Job job : select(null, null, false)) {
			String c = category(job);
			String queue = job.tag_ == null ? "Default" : job.tag_;
			if (kQueued.equals(c)) {
				queued.merge(queue, 1L, Long::sum);
			} else if (kRunning.equals(c)) {
				running.merge(queue, 1L, Long::sum);
			} else {
				completed++;
			}
		}
		final long totalCompleted = completed;
		return new IFMEJobMetrics() {
			public long getTotalCompletedJobs() {
				return totalCompleted;
			}

			public long getTotalQueuedJobs() {
				return sum(queued);
			}

			public Map<String, Long> getTotalQueuedJobsByJobQueue() {
				return new HashMap<String, Long>(queued);
			}

			public long getTotalRunningJobs() {
				return sum(running);
			}

			public Map<String, Long> getTotalRunningJobsByJobQueue() {
				return new HashMap<String, Long>(running);
			}

			private long sum(Map<String, Long> map) {
				long total = 0;
				for (Long n : map.values()) {
					total += n.longValue();
				}
				return total;
			}
		};
	}

	// ---- logs

	private File logFile(long jobID) throws FMEServerException {
		ownJobOrLog(jobID);
		return new File(StandInState.get().getLogsFolder(), FMEServerUtils.getLogFileNameFromJobID(jobID));
	}

	/** The job's record is in memory while the program runs; after a restart only its log is left, which administrators may read. */
	private void ownJobOrLog(long jobID) throws FMEServerException {
		IFMEIdentity identity = identity();
		JobStore.Job job = store().job(jobID);
		if (job == null ? !StandInSecurityManager.isAdministrator(identity) : !mayHandle(identity, job)) {
			if (job == null) {
				throw StandInErrors.notFound("The job", Long.toString(jobID));
			}
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not read the log of job " + jobID);
		}
	}

	/** Writes a copy of the job's log to the path; false when the job has no log. */
	public boolean getLogFile(long jobID, String logFilePath) throws FMEServerException {
		File log = logFile(jobID);
		if (!log.isFile()) {
			return false;
		}
		try {
			File target = new File(StandInErrors.require("log file path", logFilePath));
			if (target.getAbsoluteFile().getParentFile() != null) {
				target.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.copy(log.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			throw new FMEServerException(e);
		}
	}

	public boolean logFileExists(long jobID) throws FMEServerException {
		return logFile(jobID).isFile();
	}

	/** The size of the job's log; null when it has none. */
	public IFMELogFileInfo getLogFileInfo(long jobID) throws FMEServerException {
		final File log = logFile(jobID);
		if (!log.isFile()) {
			return null;
		}
		return new IFMELogFileInfo() {
			public long getSize() {
				return log.length();
			}
		};
	}

	// ---- engines and the queue

	public ArrayList<IFMEEngine> getFMEEngines(Map<String, String> directives) throws FMEServerException {
		identity();
		return StandInPaging.page(new ArrayList<IFMEEngine>(store().engines()), directives);
	}

	public long getNumFMEEngines(Map<String, String> directives) throws FMEServerException {
		identity();
		return store().engines().size();
	}

	/** The engines run in process: there is nothing to look up again. */
	public void refreshFMEEngines(Map<String, String> directives) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "refresh engines");
	}

	/** Restarting starts the engines' counts anew; they hold no other state. */
	public void restartFMEEngines(Map<String, String> directives) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "restart engines");
		store().resetEngines();
	}

	/** While paused, queued jobs wait; running ones go on. */
	public void pause(boolean pause) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "pause the queue");
		store().pause(pause);
	}

	public boolean isPaused() throws FMEServerException {
		identity();
		return store().isPaused();
	}
}
