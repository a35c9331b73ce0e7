/*
 * Keeps a separate object pool for each host and port pair. checkOut gets or lazily creates the
 * pool for the connection's route, takes an object from it and records which route it came from.
 * checkIn removes that record and returns the object to the same pool. Both maps are shared and
 * only changed under the instance lock.
 */
package COM.elrolix.webservices.fmerest.v3.library.conn.impl;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerObjectPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.utility.MessageLogger;

import java.util.Hashtable;
import java.util.Map;

/**
 * Pool of routings based on (host,port) tuples.
 */
public abstract class RouteDispatchObjectPool<T>
{
	/**
	 * Value key: two routes with equal host and port select the same pool entry, and host must not
	 * be null because equals and hashCode call it.
	 */
	private static class Route
	{
		public final String host;
		public final int port;

		public Route(String sHost, int nPort)
		{
			this.host = sHost;
			this.port = nPort;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			Route route = (Route) o;

			if (port != route.port)
			{
				return false;
			}

			return host.equals(route.host);

		}

		@Override
		public int hashCode()
		{
			// For example, two routes built from host "a" and port 80 hash alike and compare
			// equal, so they share one table entry.
			int result = host.hashCode();
			result = 31 * result + port;
			return result;
		}
	}

	private final long expirationInSeconds_;
	private final MessageLogger msgLogger_;

	private final Map<Route, FMEServerObjectPool<T>> table = new Hashtable<Route, FMEServerObjectPool<T>>();
	/**
	 * Reverse index from each checked-out object to its route, so checkIn needs only the object.
	 */
	private final Map<T, Route> rmap = new Hashtable<T, Route>();

	public RouteDispatchObjectPool(long expirationInSeconds)
	{
		this(expirationInSeconds, null);
	}

	public RouteDispatchObjectPool(long expirationInSeconds, MessageLogger msgLogger)
	{
		expirationInSeconds_ = expirationInSeconds;
		msgLogger_ = msgLogger;
	}

	public synchronized void stopCleanUpThread()
	{
		for (FMEServerObjectPool<T> pool : table.values())
		{
			pool.stopCleanUpThread();
		}
	}

	public synchronized void cleanUp()
	{
		for (FMEServerObjectPool<T> pool : table.values())
			pool.cleanUp();
	}

	public void checkIn(T t)
	{
		FMEServerObjectPool<T> pool = null;
		Route route;

		synchronized (this)
		{
			// Removing the entry means an object checked in twice, or never checked out here,
			// finds no route and is dropped instead of reaching any pool.
			route = rmap.remove(t);
			if (route != null)
			{
				pool = table.get(route);
			}
		}

		if (pool != null)
		{
			synchronized (route)
			{
				pool.checkIn(t);
			}
		}
	}

	protected abstract FMEServerObjectPool<T> createPool(long expirationInSeconds, MessageLogger msgLogger);


	public T checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException
	{
		Route route = new Route(connectionInfo.getHost(), connectionInfo.getPort());
		FMEServerObjectPool<T> pool = acquirePool(route);
		T conn;

		synchronized (route)
		{
			conn = (T) pool.checkOut(connectionInfo, directives);
		}

		synchronized (this)
		{
			rmap.put(conn, route);
		}

		return conn;
	}

	private synchronized FMEServerObjectPool<T> acquirePool(Route route)
	{
		FMEServerObjectPool<T> pool;

		// Runs under the instance lock, so concurrent first requests for one route create a single
		// pool.
		if (!table.containsKey(route))
		{
			pool = createPool(expirationInSeconds_, msgLogger_);
			table.put(route, pool);
		}
		else
		{
			pool = table.get(route);
		}

		return pool;
	}
}
