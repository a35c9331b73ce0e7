package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServerObjectPool;
import COM.elrolix.fmeserver.api.SessionConnectionPool;
import COM.elrolix.fmeserver.api.management.distributed.FMEServerNode;
import COM.elrolix.fmeserver.api.management.distributed.IFMEServerNodeSession;
import COM.elrolix.utility.MessageLogger;

/**
 * <p>
 * This class represents a pool of connections to various FME Server Nodes.
 * </p>
 */
public class NodeSessionConnectionPool extends RouteDispatchObjectPool<IFMEServerNodeSession>
{
    /**
     * Constructor.
     * @param expirationInSeconds Expiry of session in seconds.
     */
    NodeSessionConnectionPool (long expirationInSeconds)
    {
        // No message logger is passed, so the per-route pools are created with a null logger.
        super (expirationInSeconds) ;
    }

    /** This class implements the abstract SessionConnectionPool. */
    private class Impl extends SessionConnectionPool <IFMEServerNodeSession>
    {
        /**
         * Constructor.
         * @param connectionExpiryInSeconds Expiry of session in seconds.
         * @param msgLogger The message logger, or null for none.
         */
        Impl (long connectionExpiryInSeconds, MessageLogger msgLogger)
        {
            super (connectionExpiryInSeconds, msgLogger) ;
        }

        /**
         * Each new pooled object is a fresh node session. It is not tied to a host until checkOut
         * connects it with the connection info.
         */
        @Override
        protected IFMEServerNodeSession create ()
        {
            return FMEServerNode.createServerNodeSession () ;
        }
    }

    /**
     * Called by RouteDispatchObjectPool once for each distinct host and port, so every node gets
     * its own Impl with the same expiry.
     */
    @Override
    protected FMEServerObjectPool <IFMEServerNodeSession>
    createPool (long expirationInSeconds, MessageLogger msgLogger)
    {
        return new Impl (expirationInSeconds, msgLogger) ;
    }
}
