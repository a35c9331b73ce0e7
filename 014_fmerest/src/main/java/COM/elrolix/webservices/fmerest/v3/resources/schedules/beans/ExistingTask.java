/*
 * Presents a scheduled task from the server API as a read view of the task interface, deriving
 * every field on demand from the wrapped task, its trigger and its task configuration. Name,
 * category and description come from the configuration; begin and end from the trigger; repository
 * and workspace from the workspace path of a transformation request; and unit, interval, cron and
 * recurrence from the trigger's concrete type. The only state kept is a lazily built request,
 * produced by an optional initializer. The two setters write straight through to the wrapped task.
 */
package COM.elrolix.webservices.fmerest.v3.resources.schedules.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.FMETriggerRecurrenceType;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMENotificationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.fmeserver.api.schedule.IFMETaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An existing task, including all of the trigger and a pointer to the underlying original
 */
@Marshal
public class ExistingTask implements ITask {
    
    /**
     * Hook for building the exposed request from the raw transformation request; it also receives
     * this bean, so it can read the task's other fields.
     */
    public static interface IInitializer {
        Request createRequest(ExistingTask bean, IFMETransformationRequest req) throws FMEServerException;
    }
    
    @Hide
    public final IFMETask original;
    /**
     * Cache for getRequest; stays null until a non-null request has been built.
     */
    private Request request;
    private final IInitializer initializer;
    
    /**
     * Returns the transformation request only when the task configuration is a transformation
     * configuration; notification or absent configurations give null, which makes repository,
     * workspace and request null too.
     */
    private IFMETransformationRequest getTransformationRequest() {
        return original.getTaskConfig() instanceof IFMETransformationTaskConfig ? 
                ((IFMETransformationTaskConfig)original.getTaskConfig()).getTransformationRequest() : null;
    }

    public ExistingTask(final IFMETask original, final IInitializer initializer) {
        this.original = original;
        this.initializer = initializer;
    }
    
    /**
     * Without an initializer getRequest always returns null, even for transformation tasks.
     */
    public ExistingTask(final IFMETask original) {
        this.original = original;
        this.initializer = null;
    }
    
    @Override
    public String getName() {
        // Every getter dereferences original, so it must not be null; a missing configuration maps
        // to null instead of throwing.
        final IFMETaskConfig tcfg = original.getTaskConfig();
        return tcfg == null ? null : tcfg.getName();
    }
    
    @Override
    public String getCategory() {
        final IFMETaskConfig tcfg = original.getTaskConfig();
        return tcfg == null ? null : tcfg.getCategory();
    }

    @Override
    public String getDescription() {
        final IFMETaskConfig tcfg = original.getTaskConfig();
        return tcfg == null ? null : tcfg.getDescription();
    }

    @Override
    public String getBegin() {
        final IFMETrigger trigger = original.getTrigger();
        if (trigger == null) return null;
        return FMEServerUtils.formatDateOutput(trigger.getStartTime());
    }

    @Override
    public String getEnd() {
        final IFMETrigger trigger = original.getTrigger();
        if (trigger == null) return null;
        return FMEServerUtils.formatDateOutput(trigger.getEndTime());
    }

    @Override
    public String getRepository() {
        final IFMETransformationRequest trreq = getTransformationRequest();
        if (trreq != null) {
            // Repository is the first element of the workspace path and workspace is its leaf, so
            // both come from the same stored path.
            final PathObj path = PathObj.of(trreq.getWorkspacePath());
            return path.at(0).toString();
        }
        return null;
    }

    @Override
    public String getWorkspace() {
        final IFMETransformationRequest trreq = getTransformationRequest();
        if (trreq != null) {
            final PathObj path = PathObj.of(trreq.getWorkspacePath());
            return path.leaf();
        }
        return null;
    }
    
    @Override
    public Request getRequest() throws FMEServerException {
        if (initializer == null) return null;
        // Only a non-null result is effectively cached: if there is no transformation request,
        // request stays null and the lookup repeats on the next call. An exception from the
        // initializer propagates and leaves the cache empty.
        if (request == null) {
            final IFMETransformationRequest req = getTransformationRequest();
            request = req == null ? null : initializer.createRequest(this, req);
        }
        return request;
    }

    @Override
    public IFMEDateIntervalTrigger.IntervalUnit getUnit() {
        final IFMETrigger trigger = original.getTrigger();
        // An interval trigger with a repeat interval of 0 reports neither unit nor interval, so
        // this getter and getInterval agree; any other trigger type also gives null.
        if (trigger instanceof IFMEDateIntervalTrigger) {
            final IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger)trigger;
            // Repeat interval can be 0 in which case we pretend it doesn't exist
            if (ditrig.getRepeatInterval() == 0) return null;
            return ditrig.getIntervalUnit();
        } else {
            return null;
        }
    }

    @Override
    public Integer getInterval() {
        final IFMETrigger trigger = original.getTrigger();
        if (trigger instanceof IFMEDateIntervalTrigger) {
            final IFMEDateIntervalTrigger ditrig = (IFMEDateIntervalTrigger)trigger;
            // Repeat interval can be 0 in which case we pretend it doesn't exist 
            if (ditrig.getRepeatInterval() == 0) return null;
            return ditrig.getRepeatInterval();
        } else {
            return null;
        }
    }

    @Override
    public String getCron() {
        final IFMETrigger trigger = original.getTrigger();
        if (trigger instanceof IFMECronTrigger) {
            return ((IFMECronTrigger)trigger).getCronExpression();
        } else {
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        return original.getIsEnabled();
    }
    
    @Override
    public RecurrenceType getRecurrence() {
        final IFMETrigger trg = original.getTrigger();
        if (trg == null) return null;
        final FMETriggerRecurrenceType type = trg.getType();
        if (type == null) return null;
        try {
            // Maps the server's recurrence type by its string form onto the constant of the same
            // name, e.g. a type printing as "cron" gives cron; a name with no matching constant is
            // caught and reported as null.
            return RecurrenceType.valueOf(type.toString());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void setEnabled(final boolean bEnabled) {
        // The change lands on the wrapped task object, so it shows in later reads of both
        // isEnabled and the underlying task.
        original.setIsEnabled(bEnabled);
    }

    @Override
    public boolean isSkipUntilJobComplete() {
        return original.getIsSkipIfJobRunning();
    }

    @Override
    public void setSkipUntilJobComplete(final boolean skipUntilJobComplete) {
        original.setIsSkipIfJobRunning(skipUntilJobComplete);
    }

    @ApiModelProperty(value="User name", required=true)
    public String getUserName() {
        return original.getUserName();
    }

    @ApiModelProperty(value="Owner of the scheduled task", required=true)
    public String getOwner() {
        return original.getOwner();
    }

    @ApiModelProperty(value="Whether the scheduled task is sharable or not", required=true)
    public boolean getSharable() {
        return original.isShareable();
    }

    @ApiModelProperty(value = "Type of task, either a notification (for automations) or transformation (for schedules) task", required = true)
    public TaskType getTaskType() {
        // Configurations that are neither transformation nor notification give null.
        final IFMETaskConfig taskConfig = original.getTaskConfig();
        if (taskConfig instanceof IFMETransformationTaskConfig) {
            return TaskType.transformation;
        } else if (taskConfig instanceof IFMENotificationTaskConfig) {
            return TaskType.notification;
        }
        return null;
    }

}
