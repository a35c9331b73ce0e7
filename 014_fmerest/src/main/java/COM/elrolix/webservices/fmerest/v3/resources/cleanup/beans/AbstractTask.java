/*
 * Wraps a raw server cleanup task as the REST model, reading category, description, enabled flag
 * and name straight from it, while each subclass supplies type, mode and age. Nothing is copied,
 * so TaskResource.enable can call setEnabled on the model and then pass original to updateTask to
 * save the change.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Skeletal task.
 *
 */
@Marshal
@ApiModel(
    value = "Cleanup Task",
    description = "A scheduled cleanup task",
    parent = ITask.class,
    subTypes = {FileDelTask.class, JobDelTask.class, SystemEventDeleteTask.class, TokenDelTask.class, AutomationLogsDeleteTask.class} )
public abstract class AbstractTask implements ITask {
  
  /**
   * The actual task.
   */
  @Hide
  public final IFMECleanupTask original;
  
  /**
   * Ctor.
   *
   * @param original the actual task.
   */
  public AbstractTask(final IFMECleanupTask original) {
	this.original = original;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getCategory() {
	return original.getCategory();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
	return original.getDescription();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled() {
	// The raw getIsEnabled value becomes the model's enabled property.
	return original.getIsEnabled();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName() {
	return original.getName();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setEnabled(boolean enabled) {
	// Changes the wrapped task in place; the change is saved only when a caller hands original to
	// updateTask.
	original.setIsEnabled(enabled);
  }
  
}
