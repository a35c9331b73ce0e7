package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Skeletal task model.
 *
 */
@Marshal(name = "task")
@ApiModel(
    value = "Cleanup Task",
    description = "A scheduled cleanup task",
    subTypes = {FileDelTask.class, JobDelTask.class, SystemEventDeleteTask.class, TokenDelTask.class, AutomationLogsDeleteTask.class})
public interface ITask {
  
  /**
   * The type of cleanup task.
   */
  public enum Type {
	/**
	 * A new value needs a case in TaskResource.update. Without one, updating such a task throws
	 * IllegalArgumentException.
	 */
	job,
	file,
	systemEvent,
	token,
	automationLogs
  }
  
  /**
   * The mode of cleanup task.
   */
  public enum Mode {
	/**
	 * This is the only mode. Update rejects any mode other than the stored one, so a task's mode
	 * never changes.
	 */
	delete
  }
  
  /**
   * Yields the task category.
   *
   * @return the category.
   */
  @ApiModelProperty(value = "The category the task is associated with", required = true)
  String getCategory();
  
  /**
   * Yields the task description.
   *
   * @return the description.
   */
  @ApiModelProperty(value = "Cleanup task description")
  String getDescription();
  
  /**
   * Yields whether the task is enabled.
   *
   * @return {@code true} if enabled, {@code false} if disabled.
   */
  @ApiModelProperty(value = "Whether the task is currently enabled or disabled", required = true)
  boolean isEnabled();
  
  /**
   * Yields the task name.
   *
   * @return the name.
   */
  @ApiModelProperty(value = "The name of the cleanup task", required = true)
  String getName();
  
  /**
   * Yields the task type: job, file, system event, token or automation logs.
   *
   * @return the type.
   */
  @ApiModelProperty(value = "The type of task (job, file, system event or token)", required = true)
  Type getType();
  
  /**
   * The mode of the task: delete.
   *
   * @return the mode.
   */
  @ApiModelProperty(value = "Mode is delete", required = true)
  Mode getMode();
  
  /**
   * Maximum age of files, jobs, system events or tokens to keep before cleaning.
   *
   * @return the age in seconds.
   */
  @ApiModelProperty(value = "Maximum age (seconds) of files, jobs, system events or tokens to keep before cleaning", required = true)
  long getAge();
  
  /**
   * Enable or disable the task.
   *
   * @param enabled {@code true} to enable, {@code false} to disable.
   */
  void setEnabled(final boolean enabled);
  
}
