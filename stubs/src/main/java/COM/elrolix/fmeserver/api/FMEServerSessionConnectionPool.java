// Stands in for the core server client API class FMEServerSessionConnectionPool: signed-in sessions kept for reuse.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import COM.elrolix.utility.MessageLogger;

/**
 * Signed-in sessions for reuse. checkOut hands out an idle session signed in with the same
 * connection info (the same object) and init directives, or signs a new one in; checkIn takes
 * it back (null and closed sessions are accepted and dropped). A session idle longer than the
 * expiry is closed by the clean-up thread, which runs every expiry seconds; an expiry of 0 or
 * less keeps no sessions: each one is closed on check-in.
 */
public class FMEServerSessionConnectionPool {
	private final long expiryMillis_;
	private final MessageLogger logger_;
	private final Map<IFMEServerSession, Key> checkedOut_ = new HashMap<IFMEServerSession, Key>();
	private final List<Idle> idle_ = new ArrayList<Idle>();
	private final ScheduledExecutorService cleaner_;

	private static final class Key {
		final IFMEServerConnectionInfo info_;
		final Map<String, String> directives_;

		Key(IFMEServerConnectionInfo info, Map<String, String> directives) {
			info_ = info;
			directives_ = directives == null ? new HashMap<String, String>() : new HashMap<String, String>(directives);
		}

		boolean matches(Key other) {
			return info_ == other.info_ && directives_.equals(other.directives_);
		}
	}

	private static final class Idle {
		final IFMEServerSession session_;
		final Key key_;
		final long since_;

		Idle(IFMEServerSession session, Key key) {
			session_ = session;
			key_ = key;
			since_ = System.currentTimeMillis();
		}
	}

	public FMEServerSessionConnectionPool(long expirySeconds, MessageLogger logger) {
		expiryMillis_ = Math.max(0L, expirySeconds) * 1000L;
		logger_ = logger;
		if (expiryMillis_ > 0) {
			cleaner_ = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread thread = new Thread(r, "FMEServerSessionConnectionPool clean-up");
				thread.setDaemon(true);
				return thread;
			});
			cleaner_.scheduleWithFixedDelay(this::cleanUp, expiryMillis_, expiryMillis_, TimeUnit.MILLISECONDS);
		} else {
			cleaner_ = null;
		}
	}

	public IFMEServerSession checkOut(IFMEServerConnectionInfo connectionInfo, Map<String, String> directives) throws FMEServerException {
		Key key = new Key(connectionInfo, directives);
		synchronized (this) {
			for (Iterator<Idle> i = idle_.iterator(); i.hasNext();) {
				Idle idle = i.next();
				if (idle.key_.matches(key)) {
					i.remove();
					checkedOut_.put(idle.session_, idle.key_);
					return idle.session_;
				}
			}
		}
		IFMEServerSession session = FMEServer.createServerSession();
		session.init(connectionInfo, directives);
		synchronized (this) {
			checkedOut_.put(session, key);
		}
		return session;
	}

	public void checkIn(IFMEServerSession session) {
		if (session == null) {
			return;
		}
		Key key;
		synchronized (this) {
			key = checkedOut_.remove(session);
		}
		if (key == null || expiryMillis_ <= 0 || !isAlive(session)) {
			close(session);
			return;
		}
		synchronized (this) {
			idle_.add(new Idle(session, key));
		}
	}

	/** Stops the clean-up thread and closes the idle sessions. */
	public void stopCleanUpThread() {
		if (cleaner_ != null) {
			cleaner_.shutdownNow();
		}
		List<Idle> idle;
		synchronized (this) {
			idle = new ArrayList<Idle>(idle_);
			idle_.clear();
		}
		for (Idle i : idle) {
			close(i.session_);
		}
	}

	private void cleanUp() {
		long now = System.currentTimeMillis();
		List<Idle> expired = new ArrayList<Idle>();
		synchronized (this) {
			for (Iterator<Idle> i = idle_.iterator(); i.hasNext();) {
				Idle idle = i.next();
				if (now - idle.since_ >= expiryMillis_) {
					i.remove();
					expired.add(idle);
				}
			}
		}
		for (Idle idle : expired) {
			close(idle.session_);
		}
	}

	private static boolean isAlive(IFMEServerSession session) {
		try {
			return "true".equals(session.getProperty("SESSION_PROP_ISALIVE"));
		} catch (FMEServerException e) {
			return false;
		}
	}

	private void close(IFMEServerSession session) {
		try {
			session.close();
		} catch (FMEServerException e) {
			if (logger_ != null) {
				logger_.warn(e.getMessage());
			}
		}
	}
}
