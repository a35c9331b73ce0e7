/*
 * Model view of a file deletion task, the one variant that also exposes a source path and a
 * filename filter. TaskResource.update requires source only when the type is file.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for a file deletion task type.
 *
 */
@ApiModel(value = "File Deletion Task", description = "A file system deletion cleanup task type", parent = AbstractTask.class)
public class FileDelTask extends AbstractTask implements IFileTask {
  
  /**
   * The actual task.
   */
  final IFMEDeleteFileTask original;
  
  /**
   * Ctor.
   *
   * @param original the actual task.
   */
  FileDelTask(IFMEDeleteFileTask original) {
	super(original);
	this.original = original;
  }
  
  @Override
  public Type getType() {
	return Type.file;
  }
  
  @Override
  public Mode getMode() {
	return Mode.delete;
  }
  
  @Override
  public long getAge() {
	// Age in seconds, read from the raw task's maximum file age.
	return original.getMaxFileAge();
  }
  
  @Override
  public String getSource() {
	// Gives the location's full path, which update turns back into a location through
	// createSpecificLocation.
	return original.getSource().getFullPath();
  }
  
  @Override
  public String getFilter() {
	return original.getFileFilter();
  }
  
}
