/*
 * Wraps one FMEServerSessionConnectionPool, made in the constructor, so a failure to make it is
 * thrown from the constructor. checkOut passes straight through to the pool, checkIn drops null so
 * connectors can return a channel they no longer hold, and shutdown stops the pool's cleanup
 * thread.
 */
package COM.elrolix.webservices.communication;

import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;

/**
 * The channels to the server that FMEServerConnectors talk through: signed-in core sessions,
 * pooled, whose idle ones expire after the given number of seconds.
 */
public class FMEServerTCPIPChannelPool {
	private final FMEServerSessionConnectionPool pool_;

	/**
	 * @param expiry how long, in seconds, an idle channel is kept
	 * @param logger the pool's logger, or null
	 */
	public FMEServerTCPIPChannelPool(long expiry, MessageLogger logger) throws FMEServerException {
		// The field is final, so every connector sharing this object checks out from and returns
		// to this one pool.
		pool_ = new FMEServerSessionConnectionPool(expiry, logger);
	}

	/**
	 * A channel signed in with the connection info and the init directives.
	 */
	public IFMEServerSession checkOut(IFMEServerConnectionInfo info, Map<String, String> directives)
			throws FMEServerException {
		return pool_.checkOut(info, directives);
	}

	/**
	 * Returns a channel; null is ignored.
	 */
	public void checkIn(IFMEServerSession channel) {
		if (channel != null) {
			pool_.checkIn(channel);
		}
	}

	/**
	 * Stops only the cleanup thread; checkOut and checkIn still reach the same pool afterwards.
	 */
	public void shutdown() {
		pool_.stopCleanUpThread();
	}
}
