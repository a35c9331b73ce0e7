/*
 * Provides a read-only, size-aware view of a topic collection that marshals as a topics element
 * wrapping one topic child per entry. It holds a reference to the given collection instead of
 * copying it, so iteration and size always reflect the collection's current contents.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

@Marshal(name="topics")
@Wrapped(child="topic", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedTopicsList extends AbstractCollection<String>
{
	protected AssignedTopicsList(Collection<String> original)
	{
		this.original = original;
	}
	
	public static AssignedTopicsList create(Collection<String> original)
	{
		// A null collection gives null instead of an empty view.
		return original == null ? null : new AssignedTopicsList(original);
	}
	
	@Override 
	public Iterator<String> iterator()
	{
		// Removing through this iterator removes from the wrapped collection, if that collection
		// supports removal.
		return original.iterator();
	}
	
	@Override
	public int size()
	{
		return original.size();
	}
	
	private final Collection<String> original;
}
