/*
 * Model view of an automation logs deletion task that TaskFactory builds for the
 * DeleteAutomationLogs type. Its fixed type and mode make TaskResource.update rebuild it with
 * createDeleteAutomationLogsTask.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for an automation logs deletion task type.
 *
 */
@ApiModel(
    value = "Automation Logs Deletion Task",
    description = "An automation logs deletion cleanup task type",
    parent = AbstractTask.class)
public class AutomationLogsDeleteTask extends AbstractTask {

  /**
   * The actual task.
   */
  final IFMEDeleteAutomationLogsTask original;
  
  /**
   * Ctor.
   *
   * @param original the actual task.
   */
  AutomationLogsDeleteTask(IFMEDeleteAutomationLogsTask original) {
    super(original);
    // This narrower field holds the same reference and hides the inherited one, so getMaxAge can
    // be called without a cast.
    this.original = original;
  }
  
  @Override
  public Type getType() {
    return Type.automationLogs;
  }
  
  @Override
  public Mode getMode() {
    return Mode.delete;
  }
  
  @Override
  public long getAge() {
    return original.getMaxAge();
  }

}
