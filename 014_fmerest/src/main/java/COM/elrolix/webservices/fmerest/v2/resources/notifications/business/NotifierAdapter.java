/*
 * Saves a subscription through the notifier connection, then fetches it again by name and wraps
 * the fetched configuration with the temp store and connection. Callers thus get the server's
 * stored state, not the object they passed in.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v2.library.tempstore.spi.TTLTempStoreManager;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

public class NotifierAdapter implements INotifRelayAdapter {

	private final NotifierConnection conn;
	private final TTLTempStoreManager tempstore;
	
	public NotifierAdapter(NotifierConnection conn, TTLTempStoreManager tempstore) {
		this.conn = conn;
		this.tempstore = tempstore;
	}

	@Override
	public AbstractPublicationSubscription update(AbstractPublicationSubscription object)
			throws FMEServerException {
		// The cast throws ClassCastException for any object that is not a Subscription, before
		// anything is sent.
		conn.updateConfiguration((Subscription)object);
		// Reads back by name after the write, so the name must be unchanged by the update.
		return Subscription.cloaked(
				this.tempstore, 
				this.conn, 
				conn.getConfiguration(object.getName()));
	}

}
