// Stands in for the core server client API interface IFMEAutomationStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.automation;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Optional;
import java.util.UUID;

public interface IFMEAutomationStatus {
	String getMessagesConcatenated();
	Optional<UUID> getNodeId();
	IFMEAutomationStatus.Type getType() throws FMEServerException;
	public static enum Type {
		Disabled, Enabled
	}
}
