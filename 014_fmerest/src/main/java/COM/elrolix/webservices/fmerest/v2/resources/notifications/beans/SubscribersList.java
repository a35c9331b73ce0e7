/*
 * Turns a collection of IFMESubscriber objects into a marshallable list of Subscriber beans, each
 * made by Subscriber.create.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.notification.IFMESubscriber;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;

import java.util.Collection;

@Marshal(name = "subscribers")
@Wrapped(child = "subscriber", dialect = SyntaxDialect.CollectionWrapped)
public class SubscribersList extends FilteredCollection<Subscriber, IFMESubscriber> {

	protected SubscribersList(Collection<IFMESubscriber> orig) {
		super(orig);
	}

	@Override
	protected Subscriber form(IFMESubscriber object) {
		// Subscriber.create maps a null element to a null entry rather than throwing.
		return Subscriber.create(object);
	}

	/**
	 * A null input collection yields null instead of an empty list.
	 */
	public static SubscribersList create(Collection<IFMESubscriber> original) {
		return original == null ? null : new SubscribersList(original);
	}

}
