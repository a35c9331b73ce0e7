// Stands in for the core server client API interface IFMEAutomationLog, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.List;

public interface IFMEAutomationLog {
	List<IFMEAutomationLogEntry> getEntries();
	long getTotalCount();
}
