/*
 * Wraps a list of server subscribers for marshaling, and each one is exposed as a new Subscriber
 * bean.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections;

import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Subscriber;

import java.util.Collection;
import java.util.List;

public class Subscribers {
	private final List<IFMESubscriber> subscribers;
	/**
	 * The list is kept by reference, not copied.
	 */
	public Subscribers(List<IFMESubscriber> subscribers) { this.subscribers = subscribers; }
	@Wrapped(child="subscriber", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<Subscriber> getSubscribers() {
		return new FilteredCollection<Subscriber, IFMESubscriber>(subscribers) {
			protected Subscriber form(IFMESubscriber object) { return new Subscriber(object); }
		};
	}
}
