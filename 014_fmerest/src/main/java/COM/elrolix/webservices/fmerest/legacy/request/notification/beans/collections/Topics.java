/*
 * Wraps a list of server topics for marshaling, and each one is exposed as a new Topic bean.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Topic;

import java.util.Collection;
import java.util.List;

/**
 * The <code>Topics</code> wrapper object.
 */
public class Topics { 
	private final List<IFMETopic> topics;
	/**
	 * The list is kept by reference, not copied.
	 */
	public Topics(List<IFMETopic> topics) { this.topics = topics; }
	@Wrapped(child="topic", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<Topic> getTopics() {
		return new FilteredCollection<Topic, IFMETopic>(topics) {
			protected Topic form(IFMETopic object) { return new Topic(object); }
		};
	}
}
