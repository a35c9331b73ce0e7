// Stands in for the core server client API interface IFMENamedConnection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.FMEServerException;

public interface IFMENamedConnection {
	String getFamily();
	String getName();
	void setID(String id) throws FMEServerException;
}
