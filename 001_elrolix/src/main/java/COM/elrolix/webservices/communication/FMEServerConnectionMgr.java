/*
 * Hands out server sessions from pools that are made on demand and kept in an EnumMap, one pool
 * per session type, all sharing the current expiry and logger. checkOut finds or makes the pool
 * under the manager's lock and then checks out from it. checkIn returns a session to whichever
 * pool its type has at that moment, or disconnects it when there is none. initConnectionPools and
 * shutdown both empty the map, so the next checkOut of each type builds a fresh pool.
 */
package COM.elrolix.webservices.communication;

import java.util.EnumMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;

/**
 * The server sessions of a web application, pooled: one pool per session type, made on first use,
 * whose idle sessions expire after the given number of seconds. The calls without a session type
 * use the CORE pool. Made either with the expiry, or empty and then given it by
 * initConnectionPools.
 */
public class FMEServerConnectionMgr {
	/**
	 * The server processes a session can be made with.
	 */
	public static enum SessionType {
		CORE,
		SCHEDULER,
		NOTIFICATION_MANAGER,
		RELAYER_MANAGER,
		CONFIGURATION_MANAGER,
		MOUNT_POINT_MANAGER,
		CLEANUP,
		NAMED_CONNECTION
	}

	/**
	 * Guarded by this; a type has an entry only from its first checkOut until the next shutdown.
	 */
	private final Map<SessionType, FMEServerSessionConnectionPool> pools_ =
			new EnumMap<SessionType, FMEServerSessionConnectionPool>(SessionType.class);
	/**
	 * Zero until initConnectionPools sets it when the no-argument constructor is used; it is read
	 * only in pool(), when a pool is made.
	 */
	private long expiry_ = 0;
	private MessageLogger logger_ = null;

	public FMEServerConnectionMgr() {
	}

	/**
	 * @param expiry how long, in seconds, an idle session is kept
	 */
	public FMEServerConnectionMgr(long expiry) {
		// The logger stays null with this constructor.
		initConnectionPools(expiry, null);
	}

	/**
	 * Sets the expiry and the logger of the pools; pools made before are shut down first.
	 *
	 * @param expiry how long, in seconds, an idle session is kept
	 * @param logger the pools' logger, or null
	 */
	public synchronized void initConnectionPools(long expiry, MessageLogger logger) {
		// Shutting down first means no pool left in the map keeps the old expiry or logger.
		shutdown();
		expiry_ = expiry;
		logger_ = logger;
	}

	/**
	 * A core session signed in with the connection info and the init directives.
	 */
	public IFMEServerSession checkOut(IFMEServerConnectionInfo info, Map<String, String> directives)
			throws FMEServerException {
		return checkOut(SessionType.CORE, info, directives);
	}

	/**
	 * A session of the type signed in with the connection info and the init directives.
	 */
	public IFMEServerSession checkOut(SessionType type, IFMEServerConnectionInfo info, Map<String, String> directives)
			throws FMEServerException {
		return pool(type).checkOut(info, directives);
	}

	/**
	 * Returns a core session to its pool; null is ignored.
	 */
	public void checkIn(IFMEServerSession session) {
		checkIn(SessionType.CORE, session);
	}

	/**
	 * Returns a session of the type to its pool; null is ignored.
	 */
	public void checkIn(SessionType type, IFMEServerSession session) {
		if (session == null) {
			return;
		}
		FMEServerSessionConnectionPool pool;
		// The lock covers only the lookup; the pool's own checkIn runs outside it.
		synchronized (this) {
			pool = pools_.get(type);
		}
		// A session checked out before a shutdown goes into the pool made since for its type, if
		// there is one, not into the pool it came from.
		if (pool != null) {
			pool.checkIn(session);
		} else {
			// its pool was shut down: the session is closed instead
			try {
				session.disconnect();
			} catch (FMEServerException e) {
				// it is gone either way
			}
		}
	}

	/**
	 * Stops the pools; sessions checked out later get new pools.
	 */
	public synchronized void shutdown() {
		for (FMEServerSessionConnectionPool pool : pools_.values()) {
			pool.stopCleanUpThread();
		}
		// Emptying the map is what makes the next checkOut build a new pool; sessions still out
		// are disconnected on checkIn unless a new pool of their type exists by then.
		pools_.clear();
	}

	/**
	 * Synchronized so that two threads asking for the same new type at once get one shared pool.
	 */
	private synchronized FMEServerSessionConnectionPool pool(SessionType type) throws FMEServerException {
		FMEServerSessionConnectionPool pool = pools_.get(type);
		if (pool == null) {
			pool = new FMEServerSessionConnectionPool(expiry_, logger_);
			pools_.put(type, pool);
		}
		return pool;
	}
}
