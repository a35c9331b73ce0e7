/*
 * Presents a collection of server cleanup tasks as ITask beans, each built by TaskFactory.create;
 * the annotations name the collection "tasks" and each element "task".
 */
package COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.collections;

import COM.elrolix.fmeserver.api.cleanup.IFMECleanupTask;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.ITask;
import COM.elrolix.webservices.fmerest.v2.resources.cleanup.beans.TaskFactory;

import java.util.Collection;

@Wrapped(child = "task", dialect = SyntaxDialect.CollectionWrapped)
@Marshal(name = "tasks")
public class TaskList extends FilteredCollection<ITask,IFMECleanupTask> {
    protected TaskList(Collection<IFMECleanupTask> orig) {
        super(orig);
    }
    
    @Override
    protected ITask form(IFMECleanupTask object) {
        return TaskFactory.create(object);
    }
    
    public static TaskList create(Collection<IFMECleanupTask> original) {
        // Null in, null out; otherwise the given collection is handed to the FilteredCollection
        // base.
        return original == null ? null : new TaskList(original);
    }
}
