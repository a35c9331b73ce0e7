/*
 * Exposes a collection of IFMESubscription objects as a marshallable list of Subscription beans.
 * Each bean is built by Subscription.cloaked, using the connection and temp store manager held in
 * the final fields.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.notification.IFMESubscription;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.annotation.Wrapped;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;

import java.util.Collection;

@Marshal(name = "subscriptions")
@Wrapped(child = "subscription", dialect = SyntaxDialect.CollectionWrapped)
public class SubscriptionsList extends FilteredCollection<Subscription, IFMESubscription> {
	private final TTLTempStoreManager storeman;
	private final NotifierConnection conn;

	protected SubscriptionsList(NotifierConnection conn, Collection<IFMESubscription> orig, TTLTempStoreManager storeman) {
		super(orig);
		this.conn = conn;
		this.storeman = storeman;
	}

	@Override
	protected Subscription form(IFMESubscription object) {
		// form cannot throw a checked exception, so an FMEServerException from cloaked is rethrown
		// wrapped in RuntimeFMEServerException and propagates to whatever code asked for the
		// conversion.
		try {
			return Subscription.cloaked(storeman, conn, object);
		} catch (FMEServerException e) {
			throw new RuntimeFMEServerException(e);
		}
	}

	/**
	 * A null source collection yields null, not an empty list; a null element becomes a null entry
	 * through cloaked.
	 */
	public static SubscriptionsList cloaked(NotifierConnection conn, Collection<IFMESubscription> original, TTLTempStoreManager storeman) {
		return original == null ? null : new SubscriptionsList(conn, original, storeman);
	}

}
