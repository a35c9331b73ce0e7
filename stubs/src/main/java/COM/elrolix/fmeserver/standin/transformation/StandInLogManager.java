// Stands in for the core server: the server's log files.
package COM.elrolix.fmeserver.standin.transformation;

import java.io.File;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMELogManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;
import COM.elrolix.fmeserver.standin.security.StandInPaging;
import COM.elrolix.fmeserver.standin.security.StandInSecurityManager;

/** The log files of the data folder's "logs" (job logs and the web services' own). */
public class StandInLogManager implements IFMELogManager {
	private final StandInSession session_;

	public StandInLogManager(StandInSession session) {
		session_ = session;
	}

	/**
	 * Deletes the log files last written more than LOG_MAX_AGE_SECONDS ago (all of them without
	 * that directive). Administrators only.
	 */
	public void deleteLogs(Map<String, String> directives) throws FMEServerException {
		StandInSecurityManager.requireAdministrator(session_, "delete logs");
		String age = StandInPaging.get(directives, "LOG_MAX_AGE_SECONDS");
		long before = System.currentTimeMillis();
		if (age != null && !age.trim().isEmpty()) {
			try {
				before -= Long.parseLong(age.trim()) * 1000L;
			} catch (NumberFormatException e) {
				throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, "\"" + age + "\" is not a number of seconds");
			}
		}
		File[] logs = StandInState.get().getLogsFolder().listFiles(f -> f.isFile() && f.getName().endsWith(".log"));
		if (logs != null) {
			for (File log : logs) {
				if (log.lastModified() < before) {
					log.delete();
				}
			}
		}
	}
}
