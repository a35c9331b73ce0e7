// Stands in for the core server client API interface IFMEAutomationLogEntry, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.Date;

public interface IFMEAutomationLogEntry {
	long getLineNumber();
	String getMessage();
	IFMEAutomationLogEntry.Severity getSeverity();
	Date getTime();
	public static enum Severity {
		Inform, Warn, Error, LogAction
	}
}
