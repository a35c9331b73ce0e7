/*
 * Model view of a system event history deletion task that TaskFactory creates for
 * DeleteSystemEvents. Update rebuilds it with createSystemEventHistoryTask.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for a system event deletion task type.
 *
 */
@ApiModel(
    value = "System Event Deletion Task",
    description = "A system event deletion cleanup task type",
    parent = AbstractTask.class)
public class SystemEventDeleteTask extends AbstractTask {
  
  /**
   * The actual task.
   */
  final IFMEDeleteSystemEventHistoryTask original;
  
  /**
   * Ctor.
   *
   * @param original the actual task.
   */
  SystemEventDeleteTask(IFMEDeleteSystemEventHistoryTask original) {
	super(original);
	this.original = original;
  }
  
  @Override
  public Type getType() {
	return Type.systemEvent;
  }
  
  @Override
  public Mode getMode() {
	return Mode.delete;
  }
  
  @Override
  public long getAge() {
	// Age in seconds, read from the raw task's maximum system event age.
	return original.getMaxSystemEventAge();
  }
  
}
