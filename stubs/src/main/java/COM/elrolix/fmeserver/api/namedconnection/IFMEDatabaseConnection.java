// Stands in for the core server client API interface IFMEDatabaseConnection, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import java.util.Map;

public interface IFMEDatabaseConnection extends IFMENamedConnection {
	String getFamily();
	String getID();
	String getName();
	Map<String,String> getNameValues();
	String getOwner();
	boolean isShareable();
}
