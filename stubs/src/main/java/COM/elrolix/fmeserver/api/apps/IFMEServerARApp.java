// Stands in for the core server client API interface IFMEServerARApp, as the web tier calls it.
package COM.elrolix.fmeserver.api.apps;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.UUID;

public interface IFMEServerARApp {
	UUID getId() throws FMEServerException;
	boolean requireAuthentication() throws FMEServerException;
}
