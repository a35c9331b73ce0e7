/*
 * Wraps a server-side cleanup task as a REST bean that can be marshaled, reading category,
 * description, name and enabled state straight from the wrapped object and writing the enabled
 * flag back to it. Subclasses supply the type, mode and maximum age from their own narrower view
 * of the same task.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal
@ApiModel(value = "Cleanup Task", description = "A scheduled cleanup task",
    parent = ITask.class,
    subTypes = { FileDelTask.class, JobDelTask.class
    })
public abstract class AbstractTask implements ITask {
  // Values that a subclass reports from getType; the constant names are what a client sees.
  public static enum Type {
    job,
    file,
    token
  }
  public static enum Mode {
    delete
  }
  
  // Subclasses also keep their own narrower-typed reference to this same object; this one is
  // hidden from marshaled output.
  @Hide
  public final IFMECleanupTask original;
  
  public AbstractTask(IFMECleanupTask original) {
    this.original = original;
  }
  
  @ApiModelProperty(value = "The type of task (job or file)", required = true)
  @Hide(detail = DetailLevel.low)
  public abstract Type getType();
  
  @ApiModelProperty(value = "Mode is delete", required = true)
  @Hide(detail = DetailLevel.low)
  public abstract Mode getMode();
  
  @ApiModelProperty(value = "Maximum age (seconds) of files or jobs to keep before cleaning", required = true)
  @Hide(detail = DetailLevel.low)
  public abstract long    getAge();
  
  @Override
  @ApiModelProperty(value = "The category the task is associated with", required = true)
  public String    getCategory() {
    return original.getCategory();
  }

  @Override
  @ApiModelProperty(value = "Cleanup task description")
  public String    getDescription() {
    return original.getDescription();
  }
  
  @Override
  @ApiModelProperty(value = "Whether the task is enabled or currently disabled", required = true)
  public boolean    isEnabled() {
    return original.getIsEnabled();
  }

  @Override
  @ApiModelProperty(value = "The name of the cleanup task", required = true)
  public String    getName() {
    return original.getName();
  }
  
  // Writes through to the wrapped task, so anything else holding that task sees the change.
  @Override
  public void setEnabled(boolean enabled) {
    original.setIsEnabled(enabled);
  }
}
