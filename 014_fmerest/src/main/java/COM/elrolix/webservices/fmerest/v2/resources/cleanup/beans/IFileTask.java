/*
 * Adds file-specific properties, a source location and an optional filter, to the common task
 * contract for marshaling and the API model.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "task")
@Hide(detail = DetailLevel.low)
@ApiModel(value = "File Cleanup Task", description = "A scheduled file system cleanup task",
    subTypes = FileDelTask.class)
public interface IFileTask extends ITask {
  @ApiModelProperty(value = "Source path or shared resource where files will be cleaned-up from for the task.", required = true)
  public String getSource();
  
  /**
   * Not required in the API model; FileDelTask returns the wrapped task's file filter unchanged.
   */
  @ApiModelProperty(value = "An optional file filter used to conditionally include files at the source location in the clean-up task", required = false)
  public String getFilter();
}
