/*
 * Common contract for every cleanup task bean, full or lightweight, marshaled under the name task;
 * it covers name, description, category and the enabled flag, which is the only writable property.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "task")
@ApiModel(value = "Cleanup Task", description = "A scheduled cleanup task",
    subTypes = { FileDelTask.class, JobDelTask.class, LiteTask.class
    })
public interface ITask {
  @ApiModelProperty(value = "The category the task is associated with", required = true)
  public String    getCategory();

  @ApiModelProperty(value = "Cleanup task description")
  public String    getDescription();
  
  @ApiModelProperty(value = "Whether the task is enabled or currently disabled", required = true)
  public boolean    isEnabled();

  @ApiModelProperty(value = "The name of the cleanup task", required = true)
  public String    getName();
  
  // The shown implementations write the flag onto the wrapped server task.
  public void setEnabled(boolean enabled);
}
