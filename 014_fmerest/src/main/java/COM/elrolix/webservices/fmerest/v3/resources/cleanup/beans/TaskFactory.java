/*
 * Maps a raw server cleanup task to its model subclass by switching on the raw type and casting to
 * the matching raw interface. TaskResource reaches it through acquireTask on get, update and
 * enable, then casts the result to AbstractTask, which all five subclasses extend.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteAutomationLogsTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteSystemEventHistoryTask;

import java.text.MessageFormat;

/**
 * Factory for tasks.
 *
 */
public class TaskFactory {
  
  /**
   * Converts {@code original} into the model task equivalent.
   *
   * @param original the raw task
   * @return the model task.
   */
  public static ITask create(final IFMECleanupTask original) {
	// A null raw task yields null rather than an exception.
	if (original == null) {
	  return null;
	}
	switch (original.getType()) {
	case DeleteFiles:
	  // Each cast relies on the type tag agreeing with the object's interface; if they disagree, a
	  // ClassCastException is thrown.
	  return new FileDelTask((IFMEDeleteFileTask)original);
	case DeleteJobs:
	  return new JobDelTask((IFMEDeleteJobHistoryTask)original);
	case DeleteExpiredTokens:
	  return new TokenDelTask((IFMEDeleteExpiredTokenTask)original);
	case DeleteSystemEvents:
	  return new SystemEventDeleteTask((IFMEDeleteSystemEventHistoryTask)original);
	case DeleteAutomationLogs:
	  return new AutomationLogsDeleteTask((IFMEDeleteAutomationLogsTask)original);
	default:
	  // The message names the raw object's class, not its type value.
	  throw new IllegalArgumentException(
	      MessageFormat.format("Don\'t know how to handle type \'\'{0}\'\'", original.getClass()));
	  
	}
  }
}
