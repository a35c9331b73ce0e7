// Stands in for the core server client API interface IFMEAutomationPort, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.Map;
import java.util.UUID;

public interface IFMEAutomationPort {
	Map<String,String> getEventKeys();
	UUID getId();
	String getName();
}
