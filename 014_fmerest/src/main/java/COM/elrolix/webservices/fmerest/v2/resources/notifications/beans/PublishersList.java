/*
 * Turns a collection of IFMEPublisher objects into a marshallable list of Publisher beans, each
 * made by Publisher.create.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "publishers")
@Wrapped(child = "publisher", dialect = SyntaxDialect.CollectionWrapped)
public class PublishersList extends FilteredCollection<Publisher, IFMEPublisher> {

	protected PublishersList(Collection<IFMEPublisher> orig) {
		super(orig);
	}

	@Override
	protected Publisher form(IFMEPublisher object) {
		// Publisher.create maps a null element to a null entry rather than throwing.
		return Publisher.create(object);
	}

	/**
	 * A null input collection yields null instead of an empty list.
	 */
	public static PublishersList create(Collection<IFMEPublisher> list) {
		return list == null ? null : new PublishersList(list);
	}
}
