package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteFileTask;
import COM.elrolix.fmeserver.api.cleanup.IFMEDeleteJobHistoryTask;

import java.text.MessageFormat;

/**
 * This class converts IFMECleanupTask objects to ITask objects, and the reverse.
 */
public class TaskFactory {
    /**
     * Construct a decorated IFMECleanupTask from the original.
     *
     * @param original The original object to decorate.
     * @return A decorated instance.
     */
    public static ITask create (IFMECleanupTask original) {

        // construct the best (most specific) object possible from the so far vague original
        if (original == null) {
            return null;
        } else if (original instanceof IFMEDeleteFileTask) {
            return new FileDelTask((IFMEDeleteFileTask) original);
        } else if (original instanceof IFMEDeleteJobHistoryTask) {
            return new JobDelTask((IFMEDeleteJobHistoryTask) original);
        } else {
            // A LiteTask has no Type, and typeOf returns null for such a task.
            return new LiteTask(original);   // something unrecognized, return lite
        }
    }

    /**
     * Acquire the original object that was decorated.
     */
    public static IFMECleanupTask acquireDecorated (ITask task) {
        // A null input maps back to null, matching what create returns for null.
        if (task == null) {
            return null;
        } else if (task instanceof FileDelTask) {
            return ((FileDelTask) task).original;
        } else if (task instanceof JobDelTask) {
            return ((JobDelTask) task).original;
        } else if (task instanceof LiteTask) {
            return ((LiteTask) task).original;
        } else {
            // Any ITask that create does not produce is rejected. The doubled quotes are how
            // MessageFormat prints a literal apostrophe.
            throw new IllegalArgumentException(MessageFormat.format("Don''t know how to handle type ''{0}''", task.getClass()));
        }
    }

    /**
     * Pass in an FMECleanupTask instance and get the type of task, or null if not
     * a known type.
     *
     * @param task
     * @return type of the task (if known), null otherwise
     */
    public static AbstractTask.Type typeOf (IFMECleanupTask task) {
        // A null task fails both instanceof tests and yields null, the same as an unrecognized
        // type.
        if (task instanceof IFMEDeleteFileTask) {
            return AbstractTask.Type.file;
        } else if (task instanceof IFMEDeleteJobHistoryTask) {
            return AbstractTask.Type.job;
        } else {
            return null;
        }
    }
}
