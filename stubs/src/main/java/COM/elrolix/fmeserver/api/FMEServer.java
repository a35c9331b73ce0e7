// Stands in for the core server client API class FMEServer: where a client gets a session to the core server.
package COM.elrolix.fmeserver.api;

import COM.elrolix.fmeserver.standin.StandInSession;

public class FMEServer {
	/** A new session of the in-process stand-in; it signs in with init(). */
	public static IFMEServerSession createServerSession() {
		return new StandInSession();
	}
}
