package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;

import java.text.MessageFormat;

/**
 * Helper to manage the creation of various types of Cleanup Tasks.
 *
 */
public class TaskFactory {
    
    /**
     * Create the representation of the cleanup task from the original.
     * @param original The original task.
     * @return The downcast REST API interface.
     */
    public static ITask create(IFMECleanupTask original) {
        // A null task yields null, not a wrapper.
        if (original == null) {
            return null;
        } else if (original instanceof IFMEDeleteFileTask) {
            return new FileDelTask((IFMEDeleteFileTask)original);
        } else if (original instanceof IFMEDeleteJobHistoryTask) {
            return new JobDelTask((IFMEDeleteJobHistoryTask)original);
        } else {
            // Unlike typeOf, which returns null for unknown kinds, create rejects them. The
            // doubled quotes are MessageFormat's escape for one literal quote.
            throw new IllegalArgumentException(MessageFormat.format("Don't know how to handle type ''{0}''", original.getClass()));
        }
    }
    
    /**
     * Determine the task type.
     * @param original The original to check.
     * @return The matching type, or null.
     */
    public static ITask.Type typeOf(IFMECleanupTask original) {
        // Keep the branch order the same as in create so a task's type and its wrapper agree.
        // instanceof is false for null, so null gives null.
        if (original instanceof IFMEDeleteFileTask) {
            return ITask.Type.file;
        } else if (original instanceof IFMEDeleteJobHistoryTask) {
            return ITask.Type.job;
        } else {
            return null;
        }
    }
}
