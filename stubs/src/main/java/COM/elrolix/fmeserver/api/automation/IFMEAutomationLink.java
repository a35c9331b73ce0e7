// Stands in for the core server client API interface IFMEAutomationLink, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import java.util.UUID;

public interface IFMEAutomationLink {
	UUID getFromId();
	UUID getId();
	UUID getToId();
}
