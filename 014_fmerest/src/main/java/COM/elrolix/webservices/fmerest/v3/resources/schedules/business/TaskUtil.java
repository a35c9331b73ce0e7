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
 * A set of utilities used to manipulate scheduling tasks.
 */
@PerRequest
public class TaskUtil {
  @Context
  private SchedulerConnection schedman;

  /**
   * A task transformation that creates an {@link ExistingTask} wrapper
   * around a {@link MutableTask} instance to effectuate scheduling.
   * @param task the task to wrap
   * @param initializer the post-instantiate initializer
   * @return the wrapped task which references {@code task}
   */
  public ExistingTask transmuteTask(MutableTask task, ExistingTask.IInitializer initializer) {
    // The scheduled task runs the server transformation request held by the task's Request bean.
    IFMETransformationRequest trreq = task.getRequest().original_;
    IFMETransformationTaskConfig tconfig =
      schedman.createTransformationTaskConfig(
        task.getCategory(),
        task.getName(),
        task.getDescription(),
        trreq
      );
    Object o;
    // A null recurrence throws NullPointerException here; any other unlisted type gets an interval
    // trigger built from the begin date alone.
    switch (task.getRecurrence()) {
      case cron:
        o = schedman.createCronTrigger(task.beginDate(), task.endDate(), task.getCron());
        break;
      case interval:
        o = schedman.createDateIntervalTrigger(task.beginDate(), task.endDate(), task.getUnit(), task.getInterval());
        break;
      case basicCron:
        o = schedman.createBasicCronTrigger(task.beginDate(), task.endDate(), task.getCron());
        break;
      default:
        o = schedman.createDateIntervalTrigger(task.beginDate());
    }
    // The trigger is passed with the enabled and skip-until-job-complete flags, and the
    // initializer is handed on to the ExistingTask.
    return new ExistingTask(
      schedman.createTask(tconfig, (IFMETrigger)o, task.isEnabled(), task.isSkipUntilJobComplete(), null),
      initializer
    );
  }
}
