/*
 * Maps a list of IFMETopic objects to a marshallable list of Topic beans through Topic.create.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMETopic;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.List;

@Marshal(name = "topics")
@Wrapped(child = "topic", dialect = SyntaxDialect.CollectionWrapped)
public class TopicsList extends FilteredCollection<Topic, IFMETopic> {

	protected TopicsList(List<IFMETopic> topics) {
		super(topics);
	}

	@Override
	protected Topic form(IFMETopic object) {
		return Topic.create(object);
	}

	public static TopicsList create(List<IFMETopic> topics) {
		// A null list gives null rather than an empty TopicsList; a null element becomes a null
		// entry through Topic.create.
		if (topics == null) return null;
		return new TopicsList(topics);
	}
}
