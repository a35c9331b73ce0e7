/*
 * Declares the marshalled shape of a cleanup task for the REST API: read-only properties
 * documented for the API model, one mutator for the enabled flag, and the enums for task type and
 * mode.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Represents a cleanup task.
 *
 */
@Marshal(name = "task")
@ApiModel(
        value = "Cleanup Task",
        description = "A scheduled cleanup task",
        subTypes = {FileDelTask.class, JobDelTask.class}
)
public interface ITask {
    
    @ApiModelProperty(value = "The category the task is associated with", required = true)
    String getCategory();
    
    @ApiModelProperty(value = "Cleanup task description")
    String getDescription();
    
    @ApiModelProperty(value = "Whether the task is currently enabled or disabled", required = true)
    boolean isEnabled();
    
    @ApiModelProperty(value = "The name of the cleanup task", required = true)
    String getName();
    
    @ApiModelProperty(value = "The type of task (job or file)", required = true)
    Type getType();
    
    @ApiModelProperty(value = "Mode is delete", required = true)
    Mode getMode();
    
    // The value is in seconds, per the model; file tasks take it from the wrapped task's maximum
    // file age.
    @ApiModelProperty(value = "Maximum age (seconds) of files or jobs to keep before cleaning", required = true)
    long getAge();
    
    // This is the only setter, so enabling or disabling is the sole change a caller can make
    // through this interface.
    void setEnabled(boolean sbEnabled);

    /**
     * What sort of task it is.
     */
    static enum Type {
        job,
        file
    }

    /**
     * The mode in which the cleanup operates.
     */
    static enum Mode {
        delete
    }
}
