// Stands in for the core server: the scheduler's tasks, categories and triggers (cron, basic cron, date interval), task loads and triggering.
package COM.elrolix.fmeserver.standin.schedule;

import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.security.StandInErrors;
import COM.elrolix.fmeserver.standin.security.StandInPaging;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/**
 * The scheduled tasks (ScheduleStore), keyed by category and name. Scheduling a task makes the
 * caller its owner and the user its jobs run as; its owner or an administrator changes or
 * removes it. Lists take TASK_LIMIT (TASK_CATEGORY_LIMIT for categories), SCHEDULE_SORT
 * (name or category; a leading '-' reverses), SCHEDULE_EXCLUDE_TRANSFORMATION_REQ ("true": the
 * configurations carry no request) and the filters SCHEDULE_OWNER and SCHEDULE_CATEGORY. Task
 * loads count the times the enabled tasks fire.
 */
public class StandInScheduleManager implements IFMEScheduleManager {
	private static final int kMaxFiringsCounted = 100000;

	private final StandInSession session_;

	public StandInScheduleManager(StandInSession session) {
		session_ = session;
	}

	private static ScheduleStore store() {
		return ScheduleStore.get();
	}

	private IFMEIdentity identity() throws FMEServerException {
		return session_.signedIn();
	}

	// ---- making tasks and triggers

	public IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name, String description, IFMETransformationRequest transformationRequest) {
		return new StandInTransformationTaskConfig(category, name, description, transformationRequest);
	}

	/** A cron trigger; scheduling a task with an expression that is none raises FMEServerException (UNPROCESSABLE_REQUEST). */
	public IFMECronTrigger createCronTrigger(Date startTime, Date endTime, String cronExpression) {
		return cron(startTime, endTime, cronExpression, false);
	}

	public IFMECronTrigger createBasicCronTrigger(Date startTime, Date endTime, String cronExpression) {
		return cron(startTime, endTime, cronExpression, true);
	}

	private static IFMECronTrigger cron(Date start, Date end, String expression, boolean basic) {
		return new StandInTrigger.Cron(start, end, expression, basic);
	}

	/** Fires once, at the start time. */
	public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime) {
		return new StandInTrigger.Interval(startTime, null, IFMEDateIntervalTrigger.IntervalUnit.MINUTE, 0);
	}

	public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime, Date endTime, IFMEDateIntervalTrigger.IntervalUnit intervalUnit, int repeatInterval) {
		return new StandInTrigger.Interval(startTime, endTime, intervalUnit, repeatInterval);
	}

	public IFMETask createTask(IFMETaskConfig taskConfig, IFMETrigger trigger, boolean enabled, boolean skipIfJobRunning, Map<String, String> directives) {
		return new StandInTask(taskConfig, trigger instanceof StandInTrigger ? (StandInTrigger) trigger : null, enabled, skipIfJobRunning);
	}

	// ---- keeping tasks

	private static StandInTask check(IFMETask task) throws FMEServerException {
		StandInErrors.require("task", task);
		if (!(task instanceof StandInTask) || ((StandInTask) task).trigger_ == null) {
			throw StandInErrors.unprocessable("The task and its trigger must be made by the schedule manager");
		}
		if (((StandInTask) task).trigger_ instanceof StandInTrigger.Cron && ((StandInTrigger.Cron) ((StandInTask) task).trigger_).error_ != null) {
			throw StandInErrors.unprocessable(((StandInTrigger.Cron) ((StandInTask) task).trigger_).error_);
		}
		IFMETaskConfig config = StandInErrors.require("task configuration", task.getTaskConfig());
		StandInErrors.requireName("task category", config.getCategory());
		StandInErrors.requireName("task", config.getName());
		if (config instanceof IFMETransformationTaskConfig) {
			IFMETransformationRequest request = ((IFMETransformationTaskConfig) config).getTransformationRequest();
			if (!(request instanceof FMETransformationRequest)) {
				throw StandInErrors.unprocessable("The task's request must be made by createTransformationRequest");
			}
			FMETransformationRequest copy = FMETransformationRequest.getTransformationRequestFromEngineRequest(request.toString());
			config = new StandInTransformationTaskConfig(config.getCategory(), config.getName(), config.getDescription(), copy);
		}
		StandInTask stored = ((StandInTask) task).copy(true);
		stored.config_ = config;
		return stored;
	}

	public void scheduleTask(IFMETask task) throws FMEServerException {
		IFMEIdentity identity = identity();
		StandInTask stored = check(task);
		ScheduleStore store = store();
		synchronized (store) {
			if (store.tasks_.containsKey(ScheduleStore.key(stored.config_.getCategory(), stored.config_.getName()))) {
				throw StandInErrors.conflict("The task", stored.config_.getCategory() + "/" + stored.config_.getName());
			}
			stored.owner_ = identity.getUserName();
			stored.userName_ = identity.getUserName();
			store.put(stored);
		}
	}

	/** Schedules an enabled task that does not skip while its job runs. */
	public void scheduleTask(IFMETaskConfig taskConfig, IFMETrigger trigger) throws FMEServerException {
		scheduleTask(createTask(taskConfig, trigger, true, false, null));
	}

	public void updateTask(IFMETask task) throws FMEServerException {
		IFMEIdentity identity = identity();
		StandInTask stored = check(task);
		ScheduleStore store = store();
		synchronized (store) {
			ScheduleStore.Entry entry = store.tasks_.get(ScheduleStore.key(stored.config_.getCategory(), stored.config_.getName()));
			if (entry == null) {
				throw StandInErrors.notFound("The task", stored.config_.getCategory() + "/" + stored.config_.getName());
			}
			checkOwner(identity, entry.task_);
			stored.owner_ = entry.task_.owner_;
			stored.userName_ = entry.task_.userName_;
			store.put(stored);
		}
	}

	private static void checkOwner(IFMEIdentity identity, StandInTask task) throws FMEServerException {
		if (!identity.getUserName().equalsIgnoreCase(task.owner_) && !StandInSecurityManager.isAdministrator(identity)) {
			throw StandInErrors.authorization("\"" + identity.getUserName() + "\" may not change the task \"" + task.config_.getName() + "\"");
		}
	}

	public boolean removeTask(String category, String name) throws FMEServerException {
		IFMEIdentity identity = identity();
		ScheduleStore store = store();
		synchronized (store) {
			ScheduleStore.Entry entry = store.tasks_.get(ScheduleStore.key(category, name));
			if (entry == null) {
				return false;
			}
			checkOwner(identity, entry.task_);
			store.tasks_.remove(ScheduleStore.key(category, name));
			return true;
		}
	}

	public boolean taskExists(String category, String taskName) throws FMEServerException {
		ScheduleStore store = store();
		synchronized (store) {
			return store.tasks_.containsKey(ScheduleStore.key(category, taskName));
		}
	}

	public IFMETask getTask(String category, String name) throws FMEServerException {
		identity();
		ScheduleStore store = store();
		synchronized (store) {
			ScheduleStore.Entry entry = store.tasks_.get(ScheduleStore.key(category, name));
			if (entry == null) {
				throw StandInErrors.notFound("The task", category + "/" + name);
			}
			return entry.task_.copy(true);
		}
	}

	/** Runs the task now, whatever its trigger says. */
	public void triggerSchedule(String category, String name) throws FMEServerException {
		IFMEIdentity identity = identity();
		ScheduleStore store = store();
		ScheduleStore.Entry entry;
		synchronized (store) {
			entry = store.tasks_.get(ScheduleStore.key(category, name));
			if (entry == null) {
				throw StandInErrors.notFound("The task", category + "/" + name);
			}
			checkOwner(identity, entry.task_);
		}
		store.run(entry, true);
	}

	// ---- lists

	private List<IFMETask> tasks(Map<String, String> directives, Map<String, String> filter, String owner) throws FMEServerException {
		identity();
		String byOwner = owner != null ? owner : StandInPaging.get(filter, "SCHEDULE_OWNER");
		String category = StandInPaging.get(filter, "SCHEDULE_CATEGORY");
		boolean withRequest = !"true".equalsIgnoreCase(StandInPaging.get(directives, "SCHEDULE_EXCLUDE_TRANSFORMATION_REQ"));
		List<IFMETask> list = new ArrayList<IFMETask>();
		ScheduleStore store = store();
		synchronized (store) {
			for (ScheduleStore.Entry entry : store.tasks_.values()) {
				StandInTask task = entry.task_;
				if ((byOwner == null || byOwner.equalsIgnoreCase(task.owner_)) && (category == null || category.equals(task.config_.getCategory()))) {
					list.add(task.copy(withRequest));
				}
			}
		}
		String sort = StandInPaging.get(directives, "SCHEDULE_SORT");
		if (sort != null && !sort.trim().isEmpty()) {
			boolean reverse = sort.trim().startsWith("-");
			String field = reverse ? sort.trim().substring(1) : sort.trim();
			Comparator<IFMETask> order = "category".equalsIgnoreCase(field)
					? Comparator.comparing((IFMETask t) -> t.getTaskConfig().getCategory(), String.CASE_INSENSITIVE_ORDER).thenComparing(t -> t.getTaskConfig().getName(), String.CASE_INSENSITIVE_ORDER)
					: Comparator.comparing((IFMETask t) -> t.getTaskConfig().getName(), String.CASE_INSENSITIVE_ORDER);
			Collections.sort(list, reverse ? order.reversed() : order);
		}
		return list;
	}

	public List<IFMETask> getTasks(Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(tasks(directives, null, null), StandInPaging.get(directives, "TASK_LIMIT"));
	}

	public List<IFMETask> getTasks(Map<String, String> directives, Map<String, String> filterDirectives) throws FMEServerException {
		return StandInPaging.page(tasks(directives, filterDirectives, null), StandInPaging.get(directives, "TASK_LIMIT"));
	}

	public List<IFMETask> getTasksOwned(String owner, Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(tasks(directives, null, StandInErrors.require("owner", owner)), StandInPaging.get(directives, "TASK_LIMIT"));
	}

	public long getNumTasks(Map<String, String> directives) throws FMEServerException {
		return tasks(directives, null, null).size();
	}

	public long getNumTasks(Map<String, String> directives, Map<String, String> effectiveDirectives) throws FMEServerException {
		return tasks(directives, effectiveDirectives, null).size();
	}

	public long getNumTasksOwned(String userName, Map<String, String> directives) throws FMEServerException {
		return tasks(directives, null, StandInErrors.require("owner", userName)).size();
	}

	public List<String> getTaskCategories(Map<String, String> directives) throws FMEServerException {
		return StandInPaging.page(categories(), StandInPaging.get(directives, "TASK_CATEGORY_LIMIT"));
	}

	public long getNumTaskCategories(Map<String, String> directives) throws FMEServerException {
		return categories().size();
	}

	private List<String> categories() throws FMEServerException {
		identity();
		Set<String> categories = new LinkedHashSet<String>();
		ScheduleStore store = store();
		synchronized (store) {
			for (ScheduleStore.Entry entry : store.tasks_.values()) {
				categories.add(entry.task_.config_.getCategory());
			}
		}
		return new ArrayList<String>(categories);
	}

	// ---- task loads

	/** The times each enabled task fires in [from, to). */
	private Map<StandInTask, List<Date>> firings(Date from, Date to) throws FMEServerException {
		identity();
		Map<StandInTask, List<Date>> firings = new LinkedHashMap<StandInTask, List<Date>>();
		ScheduleStore store = store();
		synchronized (store) {
			for (ScheduleStore.Entry entry : store.tasks_.values()) {
				if (!entry.task_.isEnabled_) {
					continue;
				}
				List<Date> times = new ArrayList<Date>();
				Date next = entry.task_.trigger_.next(new Date(from.getTime() - 1000));
				while (next != null && next.before(to) && times.size() < kMaxFiringsCounted) {
					if (!next.before(from)) {
						times.add(next);
					}
					next = entry.task_.trigger_.next(next);
				}
				firings.put(entry.task_, times);
			}
		}
		return firings;
	}

	private static Map<OffsetDateTime, Double> count(Map<StandInTask, List<Date>> firings, List<OffsetDateTime> starts, OffsetDateTime end) {
		Map<OffsetDateTime, Double> load = new LinkedHashMap<OffsetDateTime, Double>();
		for (int i = 0; i < starts.size(); i++) {
			long from = starts.get(i).toInstant().toEpochMilli();
			long to = (i + 1 < starts.size() ? starts.get(i + 1) : end).toInstant().toEpochMilli();
			double n = 0;
			for (List<Date> times : firings.values()) {
				for (Date time : times) {
					if (time.getTime() >= from && time.getTime() < to) {
						n++;
					}
				}
			}
			load.put(starts.get(i), Double.valueOf(n));
		}
		return load;
	}

	/** Per day of the month (starting at midnight in the UTC offset of so many hours): how many times tasks fire. */
	public Map<OffsetDateTime, Double> getMonthlyTaskLoad(int year, int month, int offset) throws FMEServerException {
		if (month < 1 || month > 12 || offset < -18 || offset > 18) {
			throw StandInErrors.unprocessable("No month " + year + "-" + month + " in the offset " + offset);
		}
		ZoneOffset zone = ZoneOffset.ofHours(offset);
		List<OffsetDateTime> days = new ArrayList<OffsetDateTime>();
		int length = YearMonth.of(year, month).lengthOfMonth();
		for (int day = 1; day <= length; day++) {
			days.add(OffsetDateTime.of(year, month, day, 0, 0, 0, 0, zone));
		}
		OffsetDateTime end = days.get(0).plusMonths(1);
		return count(firings(Date.from(days.get(0).toInstant()), Date.from(end.toInstant())), days, end);
	}

	/** Per interval of so many minutes from the start: how many times tasks fire. */
	public Map<OffsetDateTime, Double> getIntervalTaskLoad(OffsetDateTime startTime, OffsetDateTime endTime, int interval) throws FMEServerException {
		if (startTime == null || endTime == null || interval <= 0 || endTime.isBefore(startTime)) {
			throw StandInErrors.unprocessable("No time range of intervals from " + startTime + " to " + endTime);
		}
		List<OffsetDateTime> starts = new ArrayList<OffsetDateTime>();
		for (OffsetDateTime t = startTime; t.isBefore(endTime); t = t.plusMinutes(interval)) {
			starts.add(t);
		}
		return count(firings(Date.from(startTime.toInstant()), Date.from(endTime.toInstant())), starts, endTime);
	}

	/** The tasks that fire in the range, those firing most first, at most limit of them. */
	public List<IFMETask> getIntervalTasks(OffsetDateTime startTime, OffsetDateTime endTime, int limit) throws FMEServerException {
		if (startTime == null || endTime == null || endTime.isBefore(startTime)) {
			throw StandInErrors.unprocessable("No time range from " + startTime + " to " + endTime);
		}
		final Map<StandInTask, List<Date>> firings = firings(Date.from(startTime.toInstant()), Date.from(endTime.toInstant()));
		List<StandInTask> tasks = new ArrayList<StandInTask>();
		for (Map.Entry<StandInTask, List<Date>> e : firings.entrySet()) {
			if (!e.getValue().isEmpty()) {
				tasks.add(e.getKey());
			}
		}
		tasks.sort((a, b) -> Integer.compare(firings.get(b).size(), firings.get(a).size()));
		List<IFMETask> list = new ArrayList<IFMETask>();
		for (StandInTask task : tasks.subList(0, Math.min(Math.max(0, limit), tasks.size()))) {
			list.add(task.copy(true));
		}
		return list;
	}
}
