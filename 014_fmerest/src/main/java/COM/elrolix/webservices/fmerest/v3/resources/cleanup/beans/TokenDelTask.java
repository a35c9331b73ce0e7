/*
 * Model view of an expired token deletion task that TaskFactory creates for DeleteExpiredTokens.
 * Update rebuilds it with createExpiredTokenTask.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;

import com.wordnik.swagger.annotations.ApiModel;

/**
 * Model for a token deletion task type.
 *
 */
@ApiModel(
    value = "Token Deletion Task",
    description = "A token deletion cleanup task type",
    parent = AbstractTask.class)
public class TokenDelTask extends AbstractTask {
  
  /**
   * The actual task.
   */
  final IFMEDeleteExpiredTokenTask original;
  
  /**
   * Ctor.
   *
   * @param original the actual task.
   */
  TokenDelTask(IFMEDeleteExpiredTokenTask original) {
	super(original);
	this.original = original;
  }
  
  @Override
  public Type getType() {
	return Type.token;
  }
  
  @Override
  public Mode getMode() {
	return Mode.delete;
  }
  
  @Override
  public long getAge() {
	// Age in seconds, read from the raw task's maximum expired token age.
	return original.getMaxExpiredTokenAge();
  }
  
}
