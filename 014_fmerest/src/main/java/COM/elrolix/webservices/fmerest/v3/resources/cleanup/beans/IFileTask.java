/*
 * Adds source and filter properties to the task model for file cleanup; FileDelTask is the one
 * implementation shown, and the schema marks source as required and filter as optional.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Model for a file cleanup type.
 *
 */
@Marshal(name = "task")
@ApiModel(value = "File Cleanup Task", description = "A scheduled file system cleanup task", subTypes = FileDelTask.class)
public interface IFileTask extends ITask {
  
  /**
   * FileDelTask fills this from the full path of the raw source location.
   */
  @ApiModelProperty(value = "Source path or resource connection location of files to clean up", required = true)
  String getSource();
  
  @ApiModelProperty(
      value = "An optional filename filter to limit the files at the source location that are cleaned up",
      required = false)
  String getFilter();
  
}
