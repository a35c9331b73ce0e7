/*
 * Defines one operation that writes a changed publication or subscription to the server and
 * returns what the server then holds.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;

public interface INotifRelayAdapter {
	AbstractPublicationSubscription update(AbstractPublicationSubscription object) throws FMEServerException;
}
