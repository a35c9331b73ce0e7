/*
 * Exposes a collection of scheduler tasks as ITask beans, marshaled as "tasks" with each entry
 * wrapped as "task". Each task that passes meetsCriteria is wrapped by form in an ExistingTask
 * sharing the one initializer.
 */
package COM.elrolix.webservices.fmerest.v2.resources.schedules.beans;

import COM.elrolix.fmeserver.api.schedule.IFMETask;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name="tasks")
@Wrapped (child="task", dialect=SyntaxDialect.CollectionWrapped)
public class TaskList extends FilteredCollection<ITask, IFMETask> {
	// Null means no filter; true or false keeps only tasks whose enabled flag matches.
	private final Boolean enabled;

	private final ExistingTask.IInitializer initializer;

	@SuppressWarnings("unused")
	protected TaskList(Collection<IFMETask> orig, ExistingTask.IInitializer initializer, Boolean bEnabled) {
    super(orig);
    this.enabled = bEnabled;
    this.initializer = initializer;
  }

	public static TaskList create (Collection<IFMETask> collection, ExistingTask.IInitializer initializer) {
		// A null collection yields a null list rather than an empty one.
		return collection == null ? null : new TaskList(collection, initializer, null);
	}
	
	public static TaskList create (Collection<IFMETask> collection, ExistingTask.IInitializer initializer, Boolean bEnabled) {
    return collection == null ? null : new TaskList(collection, initializer, bEnabled);
  }

	@Override
  protected boolean meetsCriteria(IFMETask search) {
    if (enabled == null) {
      return true;
    }
    return enabled == search.getIsEnabled();
  }

	@Override
	protected ITask form(IFMETask object) {
		return new ExistingTask(object, initializer);
	}
}
