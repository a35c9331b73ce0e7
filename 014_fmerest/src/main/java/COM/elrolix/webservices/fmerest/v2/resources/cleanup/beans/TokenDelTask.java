/*
 * Exposes an expired token deletion task with a fixed type of token and mode of delete, reporting
 * the wrapped task's maximum expired token age.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.def.DetailLevel;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Hide(detail = DetailLevel.low)
@ApiModel(
    value = "Token Deletion Task",
    description = "A token deletion cleanup task type",
    parent = AbstractTask.class
)
public class TokenDelTask extends AbstractTask implements ITokenTask {
  /**
   * Hides AbstractTask.original with the token-specific type; the constructor assigns both to the
   * same object.
   */
  final IFMEDeleteExpiredTokenTask original;
  
  /**
   * Package-private; TaskFactory builds one when the wrapped task is an
   * IFMEDeleteExpiredTokenTask.
   */
  TokenDelTask(IFMEDeleteExpiredTokenTask original) {
    super(original);
    this.original = original;
  }

  @Override
  @ApiModelProperty(value = "This is always 'job' for the 'Job Deletion Task' type", required = true)
  public Type    getType() {
    return Type.token;
  }
  
  @Override
  @ApiModelProperty(value = "This is always 'delete' for the 'Job Deletion Task' type", required = true)
  public Mode    getMode() {
    return Mode.delete;
  }
  
  @Override
  @ApiModelProperty(value = "The maximum age (seconds) of system token to keep before cleaning", required = true)
  public long    getAge() {
    return original.getMaxExpiredTokenAge();
  }
  
}
