/*
 * Adapts subscription updates to the notifier: update hands the object to the notifier
 * connection's configuration update, and the adapter also carries a core connection that callers
 * can fetch alongside the notifier one.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.business;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.NotifierConnection;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.Subscription;

/**
 * notifier adapter
 * <p>
 * interface adapter for notifier objects
 * 
 */
public class NotifierAdapter
    implements INotifRelayAdapter
{
    private final NotifierConnection conn_;
    /**
     * Held only for its getter; update never touches it.
     */
    private final CoreConnection coreConn_;
    
    public NotifierAdapter( NotifierConnection conn, CoreConnection coreConn )
    {
        conn_ = conn;
        coreConn_ = coreConn;
    }

    /***************************************************************
     * @inheritDoc
     */
    @Override
    public void update(    AbstractPublicationSubscription object   ) throws FMEServerException
    {
        // The argument must be a Subscription; any other AbstractPublicationSubscription subtype
        // fails this cast with a ClassCastException before the notifier connection is reached.
        conn_.updateConfiguration(   (   Subscription)object   );
    }

    /**
     * get the core connection
     * @return {@link CoreConnection}
     */
    public CoreConnection getCoreConnection(){return coreConn_;}
    
    /**
     * get the notifier connection
     * @return {@link NotifierConnection}
     */
    public NotifierConnection getNotifierConnection(){return conn_;}
}
