// Stands in for the core server's system event client (COM.elrolix.fmeserver.internal.api.events.FMESystemEventClient).
package COM.elrolix.fmeserver.internal.api.events;

import java.util.Map;
import java.util.TreeMap;

import COM.elrolix.utility.MessageLogger;

/**
 * Hands a system event (such as an account change) to the server's event system. This stand-in
 * has no event system beyond the log: each event is written to the caller's log, one line with
 * its action and header.
 */
public final class FMESystemEventClient {
	private FMESystemEventClient() {
	}

	public static void submitSystemEvent(String action, Map<String, String> header, String body, MessageLogger logger) {
		StringBuilder line = new StringBuilder("System event ").append(action);
		if (header != null) {
			line.append(' ').append(new TreeMap<>(header));
		}
		if (body != null && !body.isEmpty()) {
			line.append(": ").append(body);
		}
		logger.inform(line.toString());
	}
}
