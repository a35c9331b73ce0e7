/*
 * Turns a MutableTask built from a request body into a scheduled task on the server through the
 * injected SchedulerConnection. It builds a task config and a trigger from the task's fields,
 * creates the task, and wraps the result as an ExistingTask using the caller's initializer.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.business;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.webservices.fmerest.v2.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v2.resources.schedules.beans.MutableTask;

import com.sun.jersey.spi.resource.PerRequest;

import javax.ws.rs.core.Context;

/**
 * Utility methods relating to scheduled tasks.
 * 
 */
@PerRequest
public class TaskUtil
{
	public ExistingTask transmuteTask( MutableTask task, ExistingTask.IInitializer initializer )
	{
		// The task's Request must already be set, because its underlying transformation request
		// becomes the task configuration.
		IFMETransformationRequest trreq = task.getRequest().original;
		IFMETransformationTaskConfig config = 
			schedman.createTransformationTaskConfig(
					task.getCategory(), task.getName(), 
					task.getDescription(), trreq 
			);
		IFMETrigger trigger;
		switch( task.getRecurrence() )
		{
		case cron: trigger = schedman.createCronTrigger( task.getBegin(), task.getEnd(), task.getCron() ); break;
		case interval: trigger = schedman.createDateIntervalTrigger( task.getBegin(), task.getEnd(), task.getUnit(), task.getInterval() ); break;
		// Any recurrence other than cron or interval gets a trigger built from the begin date
		// alone, without end, unit or interval.
		default: trigger = schedman.createDateIntervalTrigger( task.getBegin() );
		}
		// Config, trigger and the enabled flag are sent together, and the server task that comes
		// back is what the ExistingTask wraps.
		return new ExistingTask( schedman.createTask( config, trigger, task.isEnabled(), null ), initializer );
	}
	
//	====	INSTANCE DATA	====
	
	/*
	 * default scheduler connection
	 */
	@Context
	private SchedulerConnection schedman;
}
