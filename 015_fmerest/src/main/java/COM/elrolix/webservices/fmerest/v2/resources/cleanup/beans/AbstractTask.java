/*
 * Wraps a server cleanup task as a marshaled REST bean. The name, category, description and
 * enabled flag are read from the wrapped task on every call. Subclasses supply the type, mode and
 * age, which are hidden at low detail level. Writes go straight through to the wrapped object.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * An abstract representation of a task.  Hides things as needed, and is the
 * jumping-off point for different task variants.
 */
@Marshal
@ApiModel(
    value = "Cleanup Task",
    description = "A scheduled cleanup task",
    parent = ITask.class,
    subTypes = {
        FileDelTask.class, JobDelTask.class
    }
)
public abstract class AbstractTask implements ITask {
    // Final and public so callers holding a task bean can get the wrapped task back. @Hide keeps
    // it out of marshaled output.
    @Hide
    public final IFMECleanupTask original;

    public enum Type {job, file}
    public enum Mode {delete}

    public AbstractTask (IFMECleanupTask original) {
        // Stored as given, with no null check. Each delegating getter dereferences it.
        this.original = original;
    }

    /* Note: this group of fields is hidden at low detail level */
    @ApiModelProperty(value = "The type of task (job or file)", required = true)
    @Hide(detail = DetailLevel.low)
    public abstract Type getType ();

    @ApiModelProperty(value = "Mode is delete", required = true)
    @Hide(detail = DetailLevel.low)
    public abstract Mode getMode ();

    // Measured in seconds. Items older than this value are the ones cleaned.
    @ApiModelProperty(value = "Maximum age (seconds) of files or jobs to keep before cleaning",
            required = true)
    @Hide(detail = DetailLevel.low)
    public abstract long getAge ();

    @Override
    @ApiModelProperty(value = "The category the task is associated with", required = true)
    public String getCategory () {
        return original.getCategory();
    }

    @Override
    @ApiModelProperty(value = "Cleanup task description")
    public String getDescription () {
        return original.getDescription();
    }

    @Override
    @ApiModelProperty(value = "Whether the task is enabled or currently disabled", required = true)
    public boolean isEnabled () {
        return original.getIsEnabled();
    }

    @Override
    @ApiModelProperty(value = "The name of the cleanup task", required = true)
    public String getName () {
        return original.getName();
    }

    /**
     * Change the FME Server enabled status.
     */
    @Override
    public void setEnabled(boolean enabled){
        // Writes through to the wrapped task instead of keeping a local copy, so isEnabled
        // reflects the change right away.
        original.setIsEnabled(enabled);
    }
}
