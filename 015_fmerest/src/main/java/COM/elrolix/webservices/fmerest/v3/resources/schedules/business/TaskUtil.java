/*
 * Turns a MutableTask bean into a scheduled task on the server through the injected
 * SchedulerConnection. It builds a transformation task config from the task's category, name,
 * description and underlying request. It then picks a trigger by the task's recurrence type.
 * Finally it creates the task and wraps it in an ExistingTask built with the caller's initializer.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.business;

import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.webservices.fmerest.v3.library.conn.SchedulerConnection;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.ExistingTask;
import COM.elrolix.webservices.fmerest.v3.resources.schedules.beans.MutableTask;

import com.sun.jersey.spi.resource.PerRequest;

import javax.ws.rs.core.Context;

/**
 * Utility class for managing task resources.
 */
@PerRequest
public class TaskUtil
{
    /**
     * Injected per request; every server call in transmuteTask goes through this connection.
     */
    @Context
    private SchedulerConnection schedman;

    /**
     * Builds an ExistingTask from the given mutable task, using a trigger that matches the task's recurrence.
     */
    @SuppressWarnings("incomplete-switch")
    public ExistingTask transmuteTask(MutableTask task, ExistingTask.IInitializer initializer)
    {
        // The config is built from the server-side request held inside the task's Request bean,
        // not from the bean itself.
        IFMETransformationRequest trreq = task.getRequest().original_;
        
        IFMETransformationTaskConfig tconfig = schedman.createTransformationTaskConfig(task.getCategory(), task.getName(), 
            task.getDescription(), trreq);
        
        IFMETrigger trigger;
        
        // The recurrence type chooses the trigger kind. Enum constants without their own case fall
        // to default, which is why the incomplete-switch warning is suppressed.
        switch (task.getRecurrence())
        {
            // Cron recurrence: the cron expression fires only between the task's begin and end
            // dates.
            case cron:
                trigger = schedman.createCronTrigger(
                    task.beginDate(),
                    task.endDate(),
                    task.getCron());
                break;
            // Interval recurrence: one run per interval of the given unit, between begin and end.
            // getInterval() is unboxed with intValue(), so a null interval throws
            // NullPointerException here.
            case interval:
                trigger = schedman.createDateIntervalTrigger(
                    task.beginDate(),
                    task.endDate(),
                    task.getUnit(),
                    task.getInterval().intValue());
                break;
            default:
                // Any other recurrence gets a trigger built from the begin date alone, with no
                // end, unit or interval.
                trigger = schedman.createDateIntervalTrigger(task.beginDate());
                break;

        }
        
        // The task's enabled flag is passed through, and null fills the last argument.
        return new ExistingTask(
            schedman.createTask(tconfig, trigger, task.isEnabled(), null),
            initializer);
    }
}
