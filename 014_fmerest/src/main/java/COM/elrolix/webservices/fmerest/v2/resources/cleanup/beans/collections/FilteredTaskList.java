/*
 * Narrows a TaskList to the tasks of one type, reusing its conversion of each cleanup task into an
 * ITask.
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.AbstractTask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.TaskFactory;

import java.util.Collection;

public class FilteredTaskList extends TaskList {
    /**
     * Compared by identity against the type TaskFactory reports for each task.
     */
    private final AbstractTask.Type type;
    
    protected FilteredTaskList(Collection<IFMECleanupTask> orig, AbstractTask.Type type) {
        super(orig);
        this.type = type;
    }

    public static FilteredTaskList create(
            Collection<IFMECleanupTask> orig, AbstractTask.Type type) {
        return orig == null ? null : new FilteredTaskList(
                orig, type);
    }
    
    @Override
    protected boolean meetsCriteria(IFMECleanupTask search) {
        // A task passes only when TaskFactory.typeOf gives exactly this type; a null type matches
        // only tasks for which typeOf returns null.
        return TaskFactory.typeOf(search) == type;
    }
}
