/*
 * Wraps a list of server subscriptions for marshaling. Each one becomes a Subscription bean
 * through Subscription.from, and all of them share one storage manager.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.collections;

import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.web.upload.temp.TemporaryStorageManager;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.legacy.request.notification.beans.Subscription;

import java.util.Collection;
import java.util.List;

/**
 * The <code>Subscriptions</code> wrapper object.
 */
public class Subscriptions { 
	/**
	 * The list is kept as passed, not copied, so later changes to it show up in getSubscriptions.
	 */
	private final List<IFMESubscription> subscriptions;
	private final TemporaryStorageManager storeman;
	public Subscriptions(TemporaryStorageManager storeman, List<IFMESubscription> subscriptions) { this.storeman = storeman; this.subscriptions = subscriptions; }
	@Wrapped(child="subscription", dialect=SyntaxDialect.CollectionWrapped)
	public Collection<Subscription> getSubscriptions() {
		return new FilteredCollection<Subscription, IFMESubscription>(subscriptions) {
			// Subscription.from takes the storage manager first, which is the reverse of
			// Publication.from. No cloaking happens here.
			protected Subscription form(IFMESubscription object) { return Subscription.from(storeman, object); }
		};
	}
}
