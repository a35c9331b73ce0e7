package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;

/**
 * notifier/relayer adapter
 * <p>
 * interface adapter for notifier and relayer objects
 * 
 */
public interface INotifRelayAdapter
{
    /**
     * Update the adapted model object
     * 
     * @param object
     * @throws FMEServerException
     */
    void update(    AbstractPublicationSubscription object
               ) throws FMEServerException;
}
