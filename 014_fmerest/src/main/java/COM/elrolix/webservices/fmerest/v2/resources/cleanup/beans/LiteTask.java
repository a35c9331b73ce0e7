/*
 * Fallback bean for a cleanup task of a kind that TaskFactory does not match, exposing only the
 * common properties with no type, mode or age.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

@Marshal
@ApiModel(value = "Cleanup Task", description = "Light-weight information about a cleanup task",
    parent = ITask.class)
public class LiteTask implements ITask {
  final IFMECleanupTask original;
  
  /**
   * Public, unlike the specific task constructors, so code outside this package can wrap a task
   * directly.
   */
  public LiteTask(IFMECleanupTask original) {
    this.original = original;
  }
  
  @Override
  public String    getCategory() {
    return original.getCategory();
  }

  @Override
  public String    getDescription() {
    return original.getDescription();
  }
  
  @Override
  public boolean    isEnabled() {
    return original.getIsEnabled();
  }

  @Override
  public String    getName() {
    return original.getName();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Changes the wrapped task itself, as AbstractTask.setEnabled does.
    original.setIsEnabled(enabled);
  }

}
