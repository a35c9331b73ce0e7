/*
 * Presents a topic collection as a read-only marshallable "topics" list, with each entry written
 * as a "topic" child.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list wrapper reflecting the topics assigned to notifications.
 */
@Marshal(name ="topics")
@Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
public class AssignedTopicsList extends AbstractCollection<String> {
	private final Collection<String> original;
    
    /**
     * Keeps the given collection itself rather than a copy, so later changes to it show through in
     * iteration and size.
     */
    protected AssignedTopicsList(final Collection<String> original) {
    	this.original = original;
    }
    
    /**
     * A null collection yields null rather than an empty list.
     */
    public static AssignedTopicsList create(final Collection<String> original) {
    	return (original == null)? null : new AssignedTopicsList(original);
    }

	@Override
	public Iterator<String> iterator() {
		return original.iterator();
	}

	@Override
	public int size() {
		return original.size();
	}
}
