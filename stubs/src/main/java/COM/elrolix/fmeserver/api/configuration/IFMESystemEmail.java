// Stands in for the core server client API interface IFMESystemEmail, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

public interface IFMESystemEmail {
	IFMEPropertyAccessor getProperties() throws FMEServerException;
}
