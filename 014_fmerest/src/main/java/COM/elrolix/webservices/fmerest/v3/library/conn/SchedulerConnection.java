/*
 * Forwards scheduling calls to the schedule manager of one server session. The constructor takes
 * that manager from the session once, and every method passes its arguments to it unchanged and
 * returns its result. The config and trigger factories build the values that createTask combines
 * into a task. Tasks are then read, updated, run or removed by category and name.
 * ConnectionFactory builds this class for SCHEDULER endpoints, and its dispose method returns the
 * session to the shared pool.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.AbstractConnection;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SchedulerConnection extends AbstractConnection {

	/**
	 * Fetched once in the constructor, so every call goes through the manager of the session this
	 * connection was built with.
	 */
	private final IFMEScheduleManager schedman;

	public SchedulerConnection(IFMEServerSession session) {
		// The base class stores the session first, and the manager is then read from that same
		// session.
		super(session);
		schedman = session.getScheduleManager();
	}

    public IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name, String description, IFMETransformationRequest transformationRequest) {
        return schedman.createTransformationTaskConfig(category, name, description, transformationRequest);
    }

    public IFMECronTrigger createCronTrigger(Date startTime, Date endTime, String cronExpression) {
        return schedman.createCronTrigger(startTime, endTime, cronExpression);
    }

    /**
     * Differs from createCronTrigger only in which manager method it calls; the arguments pass
     * through unchanged.
     */
    public IFMECronTrigger createBasicCronTrigger(Date startTime, Date endTime, String cronExpression) {
        return schedman.createBasicCronTrigger(startTime, endTime, cronExpression);
    }

    /**
     * This overload takes only a start time; the overload further down also takes an end time, an
     * interval unit and a repeat count.
     */
    public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime) {
        return schedman.createDateIntervalTrigger(startTime);
    }

    /**
     * Directives pass through unchanged, and any FMEServerException from the manager reaches the
     * caller.
     */
    public List<String> getTaskCategories(Map<String, String> directives) throws FMEServerException {
        return schedman.getTaskCategories(directives);
    }

    public List<IFMETask> getTasks(Map<String, String> directives, Map<String, String> scheduleFilter) throws FMEServerException {
        return schedman.getTasks(directives, scheduleFilter);
    }

    public List<IFMETask> getTasksOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return schedman.getTasksOwned(owner, directives);
    }

    /**
     * Counts what getTasksOwned would list for the same owner and directives.
     */
    public long getNumTasksOwned(String userName, Map<String, String> directives) throws FMEServerException {
        return schedman.getNumTasksOwned(userName, directives);
    }

    /**
     * Takes a config and a trigger built by the factory methods above; unlike the lookup methods,
     * it declares no FMEServerException.
     */
    public IFMETask createTask(IFMETaskConfig taskConfig, IFMETrigger trigger, boolean isEnabled, boolean skipIfJobRunning, Map<String, String> directives) {
        return schedman.createTask(taskConfig, trigger, isEnabled, skipIfJobRunning, directives);
    }

    public void updateTask(IFMETask task) throws FMEServerException {
        schedman.updateTask(task);
    }

    public long getNumTaskCategories(Map<String, String> directives) throws FMEServerException {
        return schedman.getNumTaskCategories(directives);
    }

    public long getNumTasks(Map<String, String> directives, Map<String, String> scheduleFilter) throws FMEServerException {
        return schedman.getNumTasks(directives, scheduleFilter);
    }

    public IFMETask getTask(String category, String name) throws FMEServerException {
        return schedman.getTask(category, name);
    }

    public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime, Date endTime, IFMEDateIntervalTrigger.IntervalUnit intervalUnit, int repeatInterval) {
        return schedman.createDateIntervalTrigger(startTime, endTime, intervalUnit, repeatInterval);
    }

    /**
     * Returns the manager's boolean as it is; the task is found by the same category and name key
     * as getTask.
     */
    public boolean removeTask(String category, String name) throws FMEServerException {
        return schedman.removeTask(category, name);
    }

    public void scheduleTask(IFMETask task) throws FMEServerException {
        schedman.scheduleTask(task);
    }

    /**
     * Unlike scheduleTask, which takes a task object, this one names the schedule by category and
     * name.
     */
    public void triggerSchedule(String category, String name) throws FMEServerException {
        schedman.triggerSchedule(category, name);
    }
}
