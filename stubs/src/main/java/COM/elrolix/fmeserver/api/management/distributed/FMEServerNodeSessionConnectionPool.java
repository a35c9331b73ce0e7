// Stands in for the core server client API class FMEServerNodeSessionConnectionPool: node sessions kept for reuse.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.standin.distributed.StandInNodeSession;
import COM.elrolix.utility.MessageLogger;

/**
 * Hands out node sessions. Every check-out signs its caller in (so no session signed in by one
 * caller serves another); a session of the in-process stand-in costs nothing to open, so each
 * check-out opens one and check-in closes it. stopCleanUpThread closes the sessions still out.
 */
public class FMEServerNodeSessionConnectionPool extends CheckedOutSessions<IFMEServerNodeSession> {
	public FMEServerNodeSessionConnectionPool(long expirySeconds, MessageLogger logger) {
	}

	public IFMEServerNodeSession checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		StandInNodeSession session = new StandInNodeSession();
		session.init(connectionInfo, directives);
		return out(session);
	}

	void disconnect(IFMEServerNodeSession session) {
		try {
			session.disconnect();
		} catch (FMEServerException e) {
			// a session of the stand-in disconnects without failing
		}
	}
}
