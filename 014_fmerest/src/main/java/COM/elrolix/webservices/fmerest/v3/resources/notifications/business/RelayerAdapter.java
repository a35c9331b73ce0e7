/*
 * Adapts publication updates to the relayer: update casts the object to Publication and passes it
 * to the relayer connection's configuration update, so any other subtype fails with a
 * ClassCastException.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.RelayerConnection;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Publication;

public class RelayerAdapter
    implements INotifRelayAdapter
{
    private final RelayerConnection conn;

    public RelayerAdapter(    RelayerConnection conn   )
    {
        this.conn = conn;
    }

    @Override
    public void update(    AbstractPublicationSubscription object
                      ) throws FMEServerException
    {
        conn.updateConfiguration(   (   Publication)object   );
    }
}
