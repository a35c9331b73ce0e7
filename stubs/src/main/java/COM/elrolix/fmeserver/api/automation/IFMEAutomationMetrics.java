// Stands in for the core server client API interface IFMEAutomationMetrics, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.UUID;

public interface IFMEAutomationMetrics {
	UUID getNodeId();
	long getNumFailure();
	long getNumSuccess();
}
