// Stands in for the core server: the stream manager.
package COM.elrolix.fmeserver.standin.stream;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEStreamManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.records.Records;

/**
 * Streams are spread over the engines that run them. Jobs of this stand-in run in-process, none
 * holds a stream engine, so a rebalance has no stream to move: it checks the caller and returns.
 */
public class StandInStreamManager implements IFMEStreamManager {
	private final StandInSession session_;

	public StandInStreamManager(StandInSession session) {
		session_ = session;
	}

	public void rebalanceAllStreams() throws FMEServerException {
		Records.user(session_);
	}
}
