/*
 * Exposes a file deletion cleanup task with a fixed type of file and mode of delete, taking its
 * age, filter and source from the wrapped file task.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.business.LocationResolver;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide(detail = DetailLevel.low)
@ApiModel(
    value = "File Deletion Task",
    description = "A file system deletion cleanup task type",
    parent = AbstractTask.class
)
public class FileDelTask extends AbstractTask implements IFileTask {
  /**
   * Hides AbstractTask.original with the file-specific type; the constructor sets both to the same
   * object.
   */
  final IFMEDeleteFileTask original;
  
  /**
   * Package-private, so only classes in this package, such as TaskFactory, can build one.
   */
  FileDelTask(IFMEDeleteFileTask original) {
    super(original);
    this.original = original;
  }

  @Override
  @ApiModelProperty(value = "This is always 'file' for the 'File Deletion Task' type", required = true)
  public Type    getType() {
    return Type.file;
  }
  
  @Override
  @ApiModelProperty(value = "This is always 'delete' for the 'File Deletion Task' type", required = true)
  public Mode    getMode() {
    return Mode.delete;
  }
  
  @Override
  public long    getAge() {
    return original.getMaxFileAge();
  }

  @Override
  public String getSource() {
    // The raw source from the wrapped task passes through LocationResolver before it is returned.
    return LocationResolver.resolveLocation(original.getSource());
  }

  @Override
  public String getFilter() {
    return original.getFileFilter();
  }
}
