/*
 * Exposes the schedule manager of one FME Server session, passing each call unchanged to a single
 * manager read at construction. The create methods build task configs, cron or date-interval
 * triggers and tasks without declaring FMEServerException. Lookups, counts, updates, removal and
 * scheduling do declare it, and single tasks are addressed by category plus name.
 * ConnectionFactory creates this class for the SCHEDULER session type, and dispose maps it back to
 * that type to return the session to the pool.
 */
package COM.elrolix.webservices.fmerest.v2.library.conn;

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
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.AbstractConnection;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class represents a connection to the scheduler manager.
 * </p>
 */
public class SchedulerConnection extends AbstractConnection
{
    /** The scheduler manager. */
    private final IFMEScheduleManager schedman ;

    /**
     * Constructor. Reads the sessions scheduler manager.
     * @param session The session.
     */
    public SchedulerConnection (IFMEServerSession session)
    {
        // The base class keeps the session so that ConnectionFactory.dispose can get it through
        // getSession and check it back into the pool.
        super (session) ;
        // Fetched once, so all calls on this connection share the same manager for the life of the
        // pooled session.
        schedman = session.getScheduleManager () ;
    }

    public IFMETransformationTaskConfig createTransformationTaskConfig (String category,
                                                                        String name,
                                                                        String description,
                                                                        IFMETransformationRequest transformationRequest)
    {
        // Declares no FMEServerException, so a failure while building the config cannot come out
        // of here as that checked exception.
        return schedman.createTransformationTaskConfig (category, name, description, transformationRequest) ;
    }

    public IFMECronTrigger createCronTrigger (Date startTime, Date endTime, String cronExpression)
    {
        // The cron expression is passed as given, with no syntax check in this class; startTime
        // and endTime go along unchanged.
        return schedman.createCronTrigger (startTime, endTime, cronExpression) ;
    }

    public IFMEDateIntervalTrigger createDateIntervalTrigger (Date startTime)
    {
        // This overload takes only a start time; the four-argument overload below also sets the
        // end time, the unit and the repeat interval.
        return schedman.createDateIntervalTrigger (startTime) ;
    }

    public List<IFMETask> getTasks (Map<String,String> directives) throws FMEServerException
    {
        // Directives are forwarded untouched, and the list comes back exactly as the manager
        // returns it.
        return schedman.getTasks (directives) ;
    }

    public IFMETask createTask (IFMETaskConfig taskConfig,
                                IFMETrigger trigger,
                                boolean isEnabled,
                                Map<String,String> directives)
    {
        // Returns a task object of the type that updateTask and scheduleTask(IFMETask) take.
        return schedman.createTask (taskConfig, trigger, isEnabled, directives) ;
    }

    public void updateTask (IFMETask task) throws FMEServerException
    {
        schedman.updateTask (task) ;
    }

    public long getNumTasks (Map<String,String> directives) throws FMEServerException
    {
        // Counts tasks using a directive map of the same form that getTasks accepts.
        return schedman.getNumTasks (directives) ;
    }

    public IFMETask getTask (String category, String name) throws FMEServerException
    {
        // Category and name together identify the task, as they also do in removeTask and
        // taskExists.
        return schedman.getTask (category, name) ;
    }

    public IFMEDateIntervalTrigger createDateIntervalTrigger (Date startTime,
                                                              Date endTime,
                                                              IFMEDateIntervalTrigger.IntervalUnit intervalUnit,
                                                              int repeatInterval)
    {
        // The unit and repeatInterval go through with no bound or sign check here.
        return schedman.createDateIntervalTrigger (startTime, endTime, intervalUnit, repeatInterval) ;
    }

    public boolean removeTask (String category, String name) throws FMEServerException
    {
        // The boolean is the manager's answer unchanged.
        return schedman.removeTask (category, name) ;
    }

    public void scheduleTask (IFMETask task) throws FMEServerException
    {
        // One of two scheduleTask overloads; this one takes a task that is already built, for
        // example by createTask.
        schedman.scheduleTask (task) ;
    }

    public boolean taskExists (String category, String name) throws FMEServerException
    {
        return schedman.taskExists (category, name) ;
    }

    public void scheduleTask (IFMETaskConfig taskConfig, IFMETrigger trigger) throws FMEServerException
    {
        // Schedules directly from a config and a trigger, without createTask and so without its
        // enabled flag and directives.
        schedman.scheduleTask (taskConfig, trigger) ;
    }
}
