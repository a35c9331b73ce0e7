// Stands in for the core server client API class FMEServerDeploymentSessionConnectionPool: deployment sessions kept for reuse.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.standin.distributed.StandInDeploymentSession;

/**
 * Hands out deployment sessions. Every check-out signs its caller in (so no session signed in by one
 * caller serves another); a session of the in-process stand-in costs nothing to open, so each
 * check-out opens one and check-in closes it. stopCleanUpThread closes the sessions still out.
 */
public class FMEServerDeploymentSessionConnectionPool {
	private final Set<IFMEServerDeploymentSession> out_ = Collections.newSetFromMap(new IdentityHashMap<IFMEServerDeploymentSession, Boolean>());

	public FMEServerDeploymentSessionConnectionPool(long expirySeconds) {
	}

	public IFMEServerDeploymentSession checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		StandInDeploymentSession session = new StandInDeploymentSession();
		session.init(connectionInfo, directives);
		synchronized (out_) {
			out_.add(session);
		}
		return session;
	}

	public void checkIn(IFMEServerDeploymentSession session) {
		synchronized (out_) {
			if (!out_.remove(session)) {
				return;
			}
		}
		if (session instanceof StandInDeploymentSession) {
			((StandInDeploymentSession) session).disconnect();
		}
	}

	public void stopCleanUpThread() {
		IFMEServerDeploymentSession[] sessions;
		synchronized (out_) {
			sessions = out_.toArray(new IFMEServerDeploymentSession[0]);
		}
		for (IFMEServerDeploymentSession session : sessions) {
			checkIn(session);
		}
	}
}
