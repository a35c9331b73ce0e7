/*
 * Presents a live IFMETask from the scheduler as an ITask bean without copying it: each getter
 * reads the task's config or trigger when called and returns null when that part is absent or of
 * another kind. Name, category and description come from the task config, begin and end from the
 * trigger, and repository, workspace and request from a transformation task config's request. Only
 * the request bean is built once, through the supplied IInitializer, and then kept. setEnabled
 * writes straight through to the wrapped task.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;

import java.util.Date;

public class ExistingTask implements ITask  {
	public ExistingTask (IFMETask task, IInitializer i) {
		this.original = task;
		this.initializer = i;
	}
	@Hide
	public final IFMETask original;
	private final IInitializer initializer;

	/**
	 * Cached result of getRequest; stays null until a transformation request exists and has been
	 * converted.
	 */
	private Request request;

	@Override
	public String getName() {
		IFMETaskConfig tcfg = original.getTaskConfig();
		return tcfg == null ? null : tcfg.getName();
	}

	@Override
	public String getCategory() {
	  IFMETaskConfig tcfg = original.getTaskConfig();
    return tcfg == null ? null : tcfg.getCategory();
	}

	@Override
  public String getDescription() {
	  IFMETaskConfig tcfg = original.getTaskConfig();
    return tcfg == null ? null : tcfg.getDescription();
  }

	@Override
	public Date getBegin() {
		IFMETrigger trigger = original.getTrigger();
		return trigger == null ? null : trigger.getStartTime();
	}

	@Override
  public Date getEnd() {
    IFMETrigger trigger = original.getTrigger();
    return trigger == null ? null : trigger.getEndTime();
  }

	@Override
  public String getRepository() {
		IFMETransformationRequest trreq = getTransformationRequest();
		if (trreq != null) {
			// Repository and workspace both come from the one workspace path: the repository is
			// its first element and the workspace is its leaf.
			COM.elrolix.utility.ds.Pather path = COM.elrolix.utility.ds.Pather.of(trreq.getWorkspacePath());
			return path.at(0).toRelativeString();
		}
		return null;
	}

	@Override
  public String getWorkspace() {
		IFMETransformationRequest trreq = getTransformationRequest();
		if (trreq != null) {
	    COM.elrolix.utility.ds.Pather path = COM.elrolix.utility.ds.Pather.of(trreq.getWorkspacePath());
			return path.leaf();
		}
		return null;
	}

	@Override
	public Request getRequest() throws FMEServerException {
		// A null result is not cached, so a task without a transformation request is re-checked on
		// every call; once built, the same Request is returned on later calls.
		if (request == null) {
			IFMETransformationRequest req = getTransformationRequest();
			request = req == null ? null : 
				initializer.createRequest(this, req);
		}
		return request;
	}

  @Override
  public IFMEDateIntervalTrigger.IntervalUnit getUnit() {
    IFMETrigger trigger = original.getTrigger();
    if (trigger instanceof IFMEDateIntervalTrigger) {
     IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger) trigger;
     if (ditrig.getRepeatInterval() == 0)
      return null; // not repeating
     return ditrig.getIntervalUnit();
    }
    return null;
  }
  
  @Override
  public Integer getInterval() {
    IFMETrigger trigger = original.getTrigger();
    if (trigger instanceof IFMEDateIntervalTrigger) {
     IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger) trigger;
     // Same rule as getUnit: a repeat of 0 reads as null, so an interval of 0 is never reported.
     if (ditrig.getRepeatInterval() == 0)
      return null;
     return ditrig.getRepeatInterval();
    }
    return null;
  }
	
	@Override
  public String getCron() {
    IFMETrigger trigger = original.getTrigger();
    if (trigger instanceof IFMECronTrigger) {
     return ((IFMECronTrigger)trigger).getCronExpression();
    }
    return null;
  }
  @Override
  public boolean isEnabled() {
	return original.getIsEnabled();
  }
  
  @Override
  public RecurrenceType getRecurrence() {
    IFMETrigger trg = original.getTrigger();
    if (trg == null)
      return null;
    // Checked in order: a cron trigger wins, then a date-interval trigger repeating more than 0
    // times, then a trigger whose start equals its end, by reference or by equals, counts as none.
    // Anything else, such as a 0-repeat interval trigger with different start and end, yields
    // null.
    if (trg instanceof IFMECronTrigger)
      return RecurrenceType.cron;
    if (trg instanceof IFMEDateIntervalTrigger && 
        ((IFMEDateIntervalTrigger) trg).getRepeatInterval() > 0)
      return RecurrenceType.interval;
    if (trg.getStartTime() == trg.getEndTime() || (trg.getStartTime().equals(trg.getEndTime()))) {
      return RecurrenceType.none;
    }
    return null;
  }
  

  @Override
  public void setEnabled(boolean bEnabled) {
    original.setIsEnabled(bEnabled);
  }

  /* Private */
	
	private IFMETransformationRequest getTransformationRequest () {
	  // Only transformation task configs carry a request; for any other config, or none,
	  // repository, workspace and request all read null.
	  return (original.getTaskConfig() instanceof IFMETransformationTaskConfig) ?
	      ((IFMETransformationTaskConfig)original.getTaskConfig()).getTransformationRequest() : null;
	}
	
	
	/**
	 * Callback that turns the raw transformation request into the Request bean; it receives the
	 * owning ExistingTask, and any FMEServerException it throws passes out of getRequest.
	 */
	public static interface IInitializer {
		Request createRequest (ExistingTask task, IFMETransformationRequest req) throws FMEServerException;
  }
}
