/*
 * Chooses the bean class that matches a server cleanup task's concrete kind, and maps file and job
 * history tasks to their type constant.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteExpiredTokenTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;

public class TaskFactory {
  /**
   * The checks run in the order file, job history, expired token, then fall back to LiteTask; a
   * null task yields null.
   */
  public static ITask create(IFMECleanupTask original) {
    if (original == null)
      return null;
    if (original instanceof IFMEDeleteFileTask)
      return new FileDelTask((IFMEDeleteFileTask)original);
    if (original instanceof IFMEDeleteJobHistoryTask)
      return new JobDelTask((IFMEDeleteJobHistoryTask)original);
    if (original instanceof IFMEDeleteExpiredTokenTask)
      return new TokenDelTask((IFMEDeleteExpiredTokenTask)original);
    return new LiteTask(original);
  }
  
  /**
   * Returns null for anything that is not a file or job history task, including token tasks and
   * null input, because instanceof is false for null.
   */
  public static AbstractTask.Type typeOf(IFMECleanupTask task) {
    if (task instanceof IFMEDeleteFileTask)
      return AbstractTask.Type.file;
    if (task instanceof IFMEDeleteJobHistoryTask)
      return AbstractTask.Type.job;
    return null;
  }
}
