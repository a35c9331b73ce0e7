/*
 * Wraps a list of server publishers for marshaling, and each one is exposed as a new Publisher
 * bean.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections;

import COM.elrolix.fmeserver.api.relay.IFMEPublisher;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Publisher;

import java.util.Collection;
import java.util.List;

public class Publishers {
	private final List<IFMEPublisher> publishers;
	/**
	 * The list is kept by reference, not copied.
	 */
	public Publishers(List<IFMEPublisher> publishers) { this.publishers = publishers; }
	@Wrapped(child="publisher", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<Publisher> getPublishers() {
		return new FilteredCollection<Publisher, IFMEPublisher>(publishers) {
			protected Publisher form(IFMEPublisher object) { return new Publisher(object); }
		};
	}
}
