// Stands in for the core server client API class FMEServerDeploymentSessionConnectionPool: deployment sessions kept for reuse.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.standin.distributed.StandInDeploymentSession;

/**
 * Hands out deployment sessions. Every check-out signs its caller in (so no session signed in by one
 * caller serves another); a session of the in-process stand-in costs nothing to open, so each
 * check-out opens one and check-in closes it. stopCleanUpThread closes the sessions still out.
 */
public class FMEServerDeploymentSessionConnectionPool extends CheckedOutSessions<IFMEServerDeploymentSession> {
	public FMEServerDeploymentSessionConnectionPool(long expirySeconds) {
	}

	public IFMEServerDeploymentSession checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		StandInDeploymentSession session = new StandInDeploymentSession();
		session.init(connectionInfo, directives);
		return out(session);
	}

	void disconnect(IFMEServerDeploymentSession session) {
		if (session instanceof StandInDeploymentSession) {
			((StandInDeploymentSession) session).disconnect();
		}
	}
}
