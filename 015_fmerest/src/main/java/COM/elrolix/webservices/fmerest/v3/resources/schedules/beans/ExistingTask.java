/*
 * Presents a stored schedule task from the server API as a task bean that reads through to it.
 * Names, category and description come from the task's config; begin, end and recurrence details
 * come from its trigger; repository and workspace come from the workspace path of a transformation
 * request, present only when the config is a transformation config. Every getter reads the wrapped
 * IFMETask again on each call. Only the Request is cached, built by the supplied initializer on
 * the first getRequest call. setEnabled writes straight through to the wrapped task.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Task parameter
 * 
 */
@Marshal
public class ExistingTask implements ITask {

	/**
	 * Original object
	 */
	@Hide
	public final IFMETask	original;

	/**
	 * Callback that turns the task's transformation request into a Request bean; only getRequest
	 * uses it.
	 */
	private final IInitializer initializer;
	
	/**
	 * Filled lazily by getRequest. It stays null while the task has no transformation request, so
	 * that case is looked up again on every call.
	 */
	private Request request;
	
	/**
	 * Constructs a task
	 * @param task the API task
	 */
	public ExistingTask(IFMETask task, IInitializer initializer) {
		original = task;
		this.initializer = initializer;
	}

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
	public String getBegin() {
		IFMETrigger trigger = original.getTrigger();
		if (trigger == null)
			return null;
		return DateFormatter.formatDateOutput(trigger.getStartTime());
	}

	@Override
	public String getEnd() {
		IFMETrigger trigger = original.getTrigger();
		if (trigger == null)
			return null;
		return DateFormatter.formatDateOutput(trigger.getEndTime());
	}
	
	/**
	 * Yields the transformation request only for a transformation task config; any other config
	 * type, or a null config, gives null because instanceof is false for null.
	 */
	private IFMETransformationRequest getTransformationRequest() {
		return original.getTaskConfig() instanceof IFMETransformationTaskConfig ?
			((IFMETransformationTaskConfig) original.getTaskConfig()).getTransformationRequest() : null; 
	}
	@Override
	public String getRepository() {
		IFMETransformationRequest trreq = getTransformationRequest();
		if (trreq != null) {
			// The repository is taken from segment 0 of the workspace path.
			Pather path = Pather.of(trreq.getWorkspacePath());
			return path.at(0).toRelativeString();
		}
		return null;
	}

	@Override
	public String getWorkspace() {
		IFMETransformationRequest trreq = getTransformationRequest();
		if (trreq != null) {
			Pather path = Pather.of(trreq.getWorkspacePath());
			// The workspace is the leaf of the same path that getRepository reads its repository
			// from.
			return path.leaf();
		}
		return null;
	}

	@Override
	public Request getRequest() throws FMEServerException {
		// After the first non-null build, later calls return the same Request object, so changes
		// made to it last as long as this bean.
		if (request == null) {
			IFMETransformationRequest req = getTransformationRequest();
			request = req==null ? null : initializer.createRequest(this, req);
		}
		return request;
	}

	@Override
	public IFMEDateIntervalTrigger.IntervalUnit getUnit() {
		IFMETrigger trigger = original.getTrigger();
		if (trigger instanceof IFMEDateIntervalTrigger) {
			final IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger) trigger;
			// A repeat interval of 0 is reported as no repetition, so getUnit and getInterval both
			// give null; getRecurrence uses the matching test, interval > 0.
			if (ditrig.getRepeatInterval() == 0)
				return null;
			return ditrig.getIntervalUnit();
		} else
			return null;
	}

	@Override
	public Integer getInterval() {
		IFMETrigger trigger = original.getTrigger();
		if (trigger instanceof IFMEDateIntervalTrigger) {
			final IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger) trigger;
			if (ditrig.getRepeatInterval() == 0)
				return null;
			return ditrig.getRepeatInterval();
		} else
			return null;
	}

	@Override
	public String getCron() {
		IFMETrigger trigger = original.getTrigger();
		if (trigger instanceof IFMECronTrigger) {
			final IFMECronTrigger cronTrig = (IFMECronTrigger) trigger;
			return cronTrig.getCronExpression();
		} else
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
		// Checks run in this order: a cron trigger, then a date-interval trigger with a positive
		// interval, then begin equal to end. For example, an interval trigger with repeat 0 and
		// equal start and end gives none; with different start and end it gives null.
		if (trg instanceof IFMECronTrigger)
			return ITask.RecurrenceType.cron;
		else if (trg instanceof IFMEDateIntervalTrigger && ((IFMEDateIntervalTrigger) trg).getRepeatInterval() > 0)
			return ITask.RecurrenceType.interval;
		else if (trg.getStartTime() == trg.getEndTime() || trg.getStartTime().equals(trg.getEndTime()))	// only when begin == end is the trigger non-repeating
			return ITask.RecurrenceType.none;
		else
			return null;
	}
	
	@Override
	public void setEnabled(boolean bEnabled) {
		// Changes the wrapped task directly; no local copy of the flag is kept.
		original.setIsEnabled(bEnabled);
	}

	@ApiModelProperty(value = "User name", required=true)
	public String getUserName() {
		return original.getUserName();
	}

	@ApiModelProperty(value = "Owner of the scheduled task", required=true)
	public String getOwner() {
		return original.getOwner();
	}

	@ApiModelProperty(value = "Whether the scheduled task is sharable or not", required=true)
	public boolean getSharable() {
		return original.isShareable();
	}
	
	/**
	 * Supplied by whoever builds the bean, such as TaskPaginationContainer.create, so that
	 * building the Request happens outside this class.
	 */
	public interface IInitializer {
		Request createRequest(ExistingTask task, IFMETransformationRequest transformationRequest) throws FMEServerException;
	}
}
