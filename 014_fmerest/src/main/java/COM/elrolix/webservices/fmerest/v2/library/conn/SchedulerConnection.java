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
 * Adapts the FME Server based IFMEScheduleManager.
 */
public class SchedulerConnection extends AbstractConnection {

	/**
	 * Fetched once from the session at construction; every method uses this schedule manager.
	 */
	private final IFMEScheduleManager schedman;

	public SchedulerConnection(IFMEServerSession session) {
		super(session);
		schedman = session.getScheduleManager();
	}

	/**
	 * Constructs a transformation task config using the specified category,
	 * name, description and transformation request.
	 * 
	 * @param category
	 * @param name
	 * @param description
	 * @param transformationRequest
	 * @return IFMETransformationTaskConfig
	 */
	public IFMETransformationTaskConfig createTransformationTaskConfig(String category, String name, String description, IFMETransformationRequest transformationRequest) {
		// This method does not schedule anything; the config is meant for createTask or the
		// two-argument scheduleTask.
		return schedman.createTransformationTaskConfig(category, name, description, transformationRequest);
	}

	/**
	 * Constructs an FME Server scheduler cron trigger.
	 * 
	 * @param startTime
	 * @param endTime
	 * @param cronExpression
	 * @return IFMECronTrigger
	 */
	public IFMECronTrigger createCronTrigger(Date startTime, Date endTime, String cronExpression) {
		// The cron expression is passed through without being checked here.
		return schedman.createCronTrigger(startTime, endTime, cronExpression);
	}

	/**
	 * Constructs an FME Server date interval trigger.
	 * 
	 * @param startTime
	 * @return IFMEDateIntervalTrigger
	 */
	public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime) {
		// Start time only; the four-argument overload adds end time, interval unit and repeat
		// interval.
		return schedman.createDateIntervalTrigger(startTime);
	}

	/**
	 * Returns a list of existing tasks matching the specified filters.
	 * 
	 * @param directives
	 * @param filterDirectives
	 * @return List<IFMETask>
	 * @throws FMEServerException
	 */
	public List<IFMETask> getTasks(Map<String, String> directives, Map<String, String> filterDirectives) throws FMEServerException {
		// The two maps are passed in this order; swapping directives and filterDirectives changes
		// which map the manager treats as the filter.
		return schedman.getTasks(directives, filterDirectives);
	}

	/**
	 * Constructs an FME Server task for execution by the FME Server task
	 * scheduler for the given IFMETaskConfig at the specified trigger.
	 * 
	 * @param taskConfig
	 * @param trigger
	 * @param enabled
	 * @param directives
	 * @return IFMETask
	 */
	public IFMETask createTask(IFMETaskConfig taskConfig, IFMETrigger trigger, boolean enabled, Map<String, String> directives) {
		// The fourth manager argument is always false here, so callers of this wrapper cannot set
		// it.
		return schedman.createTask(taskConfig, trigger, enabled, false, directives);
	}

	/**
	 * Updates an existing task.
	 * 
	 * 
	 * @param task
	 * @throws FMEServerException
	 */
	public void updateTask(IFMETask task) throws FMEServerException {
		schedman.updateTask(task);
	}

	/**
	 * Retrieves the number of task objects matching the specified filter.
	 * 
	 * @param directives
	 * @param effectiveDirectives
	 * @return long
	 * @throws FMEServerException
	 */
	public long getNumTasks(Map<String, String> directives, Map<String, String> effectiveDirectives) throws FMEServerException {
		return schedman.getNumTasks(directives, effectiveDirectives);
	}

	/**
	 * Returns a task to the caller if it exists
	 * 
	 * 
	 * @param category
	 * @param taskName
	 * @return IFMETask
	 * @throws FMEServerException
	 */
	public IFMETask getTask(String category, String taskName) throws FMEServerException {
		// Tasks are identified by the category and name pair; getTask, removeTask and taskExists
		// all need both.
		return schedman.getTask(category, taskName);
	}

	/**
	 * Constructs an FME Server date interval trigger with specified parameters.
	 * 
	 * @param startTime
	 * @param endTime
	 * @param intervalUnit
	 * @param repeatInterval
	 * @return IFMEDateIntervalTrigger
	 */
	public IFMEDateIntervalTrigger createDateIntervalTrigger(Date startTime, Date endTime, IFMEDateIntervalTrigger.IntervalUnit intervalUnit, int repeatInterval) {
		return schedman.createDateIntervalTrigger(startTime, endTime, intervalUnit, repeatInterval);
	}

	/**
	 * True if removed
	 * 
	 * @param category
	 * @param taskName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean removeTask(String category, String taskName) throws FMEServerException {
		return schedman.removeTask(category, taskName);
	}

	/**
	 * Schedules a task.
	 * 
	 * 
	 * @param task
	 * @throws FMEServerException
	 */
	public void scheduleTask(IFMETask task) throws FMEServerException {
		// Schedules an already built task; the overload below takes a config and trigger and has
		// no enabled flag or directives.
		schedman.scheduleTask(task);
	}

	/**
	 * True if a task of the given name is found
	 * 
	 * @param category
	 * @param taskName
	 * @return boolean
	 * @throws FMEServerException
	 */
	public boolean taskExists(String category, String taskName) throws FMEServerException {
		return schedman.taskExists(category, taskName);
	}

	/**
	 * Uses the specified parameters to schedule a task.
	 * 
	 * 
	 * @param taskConfig
	 * @param trigger
	 * @throws FMEServerException
	 */
	public void scheduleTask(IFMETaskConfig taskConfig, IFMETrigger trigger) throws FMEServerException {
		schedman.scheduleTask(taskConfig, trigger);
	}

}
