// Stands in for the core server client API interface IFMEOAuthV1ServiceInfo, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMEOAuthV1ServiceInfo {
	String getConnectionName() throws FMEServerException;
	String getRequestSecret() throws FMEServerException;
	String getReturnURI() throws FMEServerException;
}
