// Stands in for the core server client API: what FMEServerNodeSessionConnectionPool and FMEServerDeploymentSessionConnectionPool share, the sessions checked out.
package COM.elrolix.fmeserver.api.management.distributed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The sessions a pool has handed out; check-in disconnects one, stopCleanUpThread all still out. */
abstract class CheckedOutSessions<S> {
	private final Set<S> out_ = Collections.newSetFromMap(new IdentityHashMap<S, Boolean>());

	/** Records a session handed out. */
	S out(S session) {
		synchronized (out_) {
			out_.add(session);
		}
		return session;
	}

	abstract void disconnect(S session);

	public void checkIn(S session) {
		synchronized (out_) {
			if (!out_.remove(session)) {
				return;
			}
		}
		disconnect(session);
	}

	public void stopCleanUpThread() {
		List<S> sessions;
		synchronized (out_) {
			sessions = new ArrayList<S>(out_);
		}
		for (S session : sessions) {
			checkIn(session);
		}
	}
}
