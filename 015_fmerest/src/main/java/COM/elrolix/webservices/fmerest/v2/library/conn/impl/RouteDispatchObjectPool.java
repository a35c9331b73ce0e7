package COM.elrolix.webservices.fmerest.v2.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerObjectPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.utility.MessageLogger;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p>
 * This class manages sessions connected to a variety of nodes, each with their own pool of sessions for reuse. Each
 * pool is keyed by host and port.
 * </p>
 */
public abstract class RouteDispatchObjectPool <T>
{
    private final long expirationInSeconds_ ;

    private final MessageLogger msgLogger_ ;

    /**
     * Pool key. Hosts are compared with String.equals, so "Host" and "host" get separate pools. A
     * null host would fail in hashCode.
     */
    private static class Route
    {
        public final String host ;
        public final int port ;

        public Route (String sHost, int nPort)
        {
            host = sHost ;
            port = nPort ;
        }

        @Override
        public boolean equals (Object o)
        {
            if (this == o)
                return true ;
            if (o == null || getClass () != o.getClass ())
                return false ;

            Route route  = (Route)o ;

            if (port != route.port)
                return false ;
            if (!host.equals (route.host))
                return false ;

            return true ;
        }

        @Override
        public int hashCode ()
        {
            int result = host.hashCode () ;
            // For example, a host hashing to 100 on port 7071 gives 100 * 31 + 7071 = 10171.
            result = 31 * result + port ;
            return result ;
        }
    }

    /**
     * Hashtable rejects null keys and values. A null object checked out or passed to checkIn
     * throws NullPointerException.
     */
    private final Map<Route,FMEServerObjectPool<T>> table = new Hashtable<Route,FMEServerObjectPool<T>> () ;
    /**
     * Records which route each checked-out object came from, because T itself carries no host or
     * port for checkIn to use.
     */
    private final Map<T,Route> rmap     = new Hashtable<T,Route> () ;

    /**
     * Constructor. Sets this objects session duration.
     * @param expirationInSeconds Expiry time in seconds.
     */
    public RouteDispatchObjectPool (long expirationInSeconds)
    {
        this (expirationInSeconds, null) ;
    }

    /**
     * Constructor. Sets this objects session duration and message logger.
     * @param expirationInSeconds Expiry time in seconds.
     * @param msgLogger The message logger to use, or null for none.
     */
    public RouteDispatchObjectPool (long expirationInSeconds, MessageLogger msgLogger)
    {
        expirationInSeconds_ = expirationInSeconds ;
        msgLogger_ = msgLogger ;
    }

    /** Stops the cleaning thread. */
    public synchronized void stopCleanUpThread ()
    {
        // Only pools created so far are affected; a later checkOut on a new route creates a pool
        // whose cleanup thread is not stopped by this call.
        for (FMEServerObjectPool<T> pool : table.values ()) {
            pool.stopCleanUpThread () ;
        }
    }

    /** Cleanup all pools. */
    public synchronized void cleanUp ()
    {
        for (FMEServerObjectPool<T> pool : table.values ()) {
            pool.cleanUp () ;
        }
    }

    /**
     * Check in the given entry.
     * @param t The object to check in.
     */
    public void checkIn (T t)
    {
        FMEServerObjectPool<T> pool = null ;
        Route route ;
        synchronized (this) {
            // Removing the entry means a second check-in of the same object, or one never checked
            // out here, finds no route and is silently dropped.
            route = rmap.remove (t) ;
            if (route != null)
                pool = table.get (route) ;
        }
        if (pool != null) {
            synchronized (route) {
                pool.checkIn (t) ;
            }
        }
    }

    /**
     * Creates the object pool for a single route.
     * @param expirationInSeconds Expiration time in seconds.
     * @param msgLogger The message log or null for none.
     * @return A suitable FMEServerObjectPool
     */
    protected abstract FMEServerObjectPool<T> createPool (long expirationInSeconds, MessageLogger msgLogger) ;

    /**
     * Checks out a session from the correct pool based on the connection info.
     * @param connectionInfo The connection to check out a session for.
     * @param directives Directives for the session.
     * @return The checked out session.
     * @throws FMEServerException If required.
     */
    public T checkOut (IFMEServerConnectionInfo connectionInfo, Map<String,String> directives) throws FMEServerException
    {
        Route route = new Route (connectionInfo.getHost (), connectionInfo.getPort ()) ;
        // acquirePool is synchronized on this, so two first checkouts for the same route still
        // share a single pool.
        FMEServerObjectPool<T> pool = acquirePool (route) ;
        T conn ;
        synchronized (route) {
            conn = pool.checkOut (connectionInfo, directives) ;
        }
        synchronized (this) {
            // Keyed by T's own equals and hashCode, so two equal sessions out at once would share
            // one entry.
            rmap.put (conn, route) ;
        }
        return conn ;
    }

    /**
     * Returns the connection pool, creating if necessary, for the given route.
     * @param route The route to acquire a pool for.
     * @return The new pool.
     */
    private synchronized FMEServerObjectPool<T> acquirePool (Route route)
    {
        FMEServerObjectPool<T> pool ;
        if (! table.containsKey (route)) {
            pool = createPool (expirationInSeconds_, msgLogger_) ;
            table.put (route, pool) ;
        } else
            pool = table.get (route) ;
        return pool ;
    }
}
