/*
 * Exposes a job history deletion task with a fixed type of job and mode of delete, reporting the
 * wrapped task's maximum job age in seconds.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide(detail = DetailLevel.low)
@ApiModel(
    value = "Job Deletion Task",
    description = "A job history deletion cleanup task type",
    parent = AbstractTask.class
)
public class JobDelTask extends AbstractTask implements IJobTask {
  /**
   * Hides AbstractTask.original with the job-history type; both refer to the object passed to the
   * constructor.
   */
  final IFMEDeleteJobHistoryTask original;
  
  /**
   * Package-private, so only classes in this package, such as TaskFactory, can build one.
   */
  JobDelTask(IFMEDeleteJobHistoryTask original) {
    super(original);
    this.original = original;
  }

  @Override
  @ApiModelProperty(value = "This is always 'job' for the 'Job Deletion Task' type", required = true)
  public Type    getType() {
    return Type.job;
  }
  
  @Override
  @ApiModelProperty(value = "This is always 'delete' for the 'Job Deletion Task' type", required = true)
  public Mode    getMode() {
    return Mode.delete;
  }
  
  @Override
  @ApiModelProperty(value = "The maximum age (seconds) of job history to keep before cleaning", required = true)
  public long    getAge() {
    return original.getMaxJobAge();
  }
  
}
