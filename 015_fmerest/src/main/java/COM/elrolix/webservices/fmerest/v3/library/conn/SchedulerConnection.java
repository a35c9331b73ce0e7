/*
 * Exposes the scheduled-task operations of a server session, forwarding each call to the schedule
 * manager taken from the session at construction. Callers build a task config and a trigger,
 * either cron or date interval. They then combine the two with createTask or pass them straight to
 * the two-argument scheduleTask. Tasks are looked up, removed and tested for existence by a
 * category and name pair. The ByUser methods call the manager's user-taking overloads of getTasks
 * and getNumTasks, which are separate from the Owned methods.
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
     * Cached once in the constructor, and every method here forwards to this instance.
     */
    private final IFMEScheduleManager schedman;

    public SchedulerConnection(IFMEServerSession session) {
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
     * Takes only a start time. The wider overload further down also takes an end time, an interval
     * unit and a repeat interval.
     */
    public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime) {
        return schedman.createDateIntervalTrigger(startTime);
    }

    public List<IFMETask> getTasks(Map<String, String> directives) throws FMEServerException {
        return schedman.getTasks(directives);
    }

    /**
     * Calls schedman.getTasks(user, directives) rather than getTasksOwned, so it is a different
     * query from getTasksOwned below even for the same name.
     */
    public List<IFMETask> getTasksByUser(String user, Map<String, String> directives) throws FMEServerException {
        return schedman.getTasks(user, directives);
    }

    public List<IFMETask> getTasksOwned(String owner, Map<String, String> directives) throws FMEServerException {
        return schedman.getTasksOwned(owner, directives);
    }

    public long getNumTasksOwned(String userName, Map<String, String> directives) throws FMEServerException {
        return schedman.getNumTasksOwned(userName, directives);
    }

    /**
     * The returned task has the IFMETask type that updateTask and the one-argument scheduleTask
     * accept. extendedPropertys is forwarded as given.
     */
    public IFMETask createTask(IFMETaskConfig taskConfig, IFMETrigger trigger, boolean isEnabled, Map<String, String> extendedPropertys) {
        return schedman.createTask(taskConfig, trigger, isEnabled, extendedPropertys);
    }

    public void updateTask(IFMETask task) throws FMEServerException {
        schedman.updateTask(task);
    }

    public long getNumTasks(Map<String, String> directives) throws FMEServerException {
        return schedman.getNumTasks(directives);
    }

    /**
     * Uses the same user-taking overload pairing as getTasksByUser, kept apart from
     * getNumTasksOwned.
     */
    public long getNumTasksByUser(String user, Map<String, String> directives) throws FMEServerException {
        return schedman.getNumTasks(user, directives);
    }

    public IFMETask getTask(String category, String name) throws FMEServerException {
        return schedman.getTask(category, name);
    }

    public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime, Date endTime, IFMEDateIntervalTrigger.IntervalUnit intervalUnit, int repeatInterval) {
        return schedman.createDateIntervalTrigger(startTime, endTime, intervalUnit, repeatInterval);
    }

    public boolean removeTask(String category, String name) throws FMEServerException {
        return schedman.removeTask(category, name);
    }

    public void scheduleTask(IFMETask task) throws FMEServerException {
        schedman.scheduleTask(task);
    }

    public boolean taskExists(String category, String name) throws FMEServerException {
        return schedman.taskExists(category, name);
    }

    /**
     * This overload takes a config and a trigger directly instead of a task built through
     * createTask. It therefore has no enabled flag and no extended properties to pass.
     */
    public void scheduleTask(IFMETaskConfig taskConfig, IFMETrigger trigger) throws FMEServerException {
        schedman.scheduleTask(taskConfig, trigger);
    }
}
