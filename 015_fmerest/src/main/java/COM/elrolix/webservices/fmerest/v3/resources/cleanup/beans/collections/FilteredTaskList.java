/*
 * Views a collection of server cleanup tasks as REST task beans of one type, by supplying the
 * selection test and the conversion that the base filtered collection uses.
 */
package COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.collections;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v3.resources.cleanup.beans.TaskFactory;

import java.util.Collection;

/**
 * A filtered list of Cleanup Tasks.
 *
 */
public class FilteredTaskList extends FilteredCollection<ITask, IFMECleanupTask> {

    private final ITask.Type type;
    
    protected FilteredTaskList(Collection<IFMECleanupTask> orig, ITask.Type type) {
        super(orig);
        this.type = type;
    }

    public static FilteredTaskList create(Collection<IFMECleanupTask> orig, ITask.Type type) {
        // A null source yields null rather than an empty list.
        return orig == null ? null : new FilteredTaskList(orig, type);
    }

    @Override
    protected ITask form(IFMECleanupTask search) {
        return TaskFactory.create(search);
    }

    @Override
    protected boolean meetsCriteria(IFMECleanupTask search) {
        // Identity comparison suffices for enum constants; tasks that TaskFactory does not
        // recognise give null, so they never match a non-null type.
        return TaskFactory.typeOf(search) == type;
    }
}
