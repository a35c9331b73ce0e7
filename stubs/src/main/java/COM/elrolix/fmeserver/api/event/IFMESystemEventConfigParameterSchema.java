// Stands in for the core server client API interface IFMESystemEventConfigParameterSchema, as the web tier calls it.
package COM.elrolix.fmeserver.api.event;

import COM.elrolix.fmeserver.api.IFMEProperty;
import java.util.List;

public interface IFMESystemEventConfigParameterSchema {
	List<IFMEProperty> getConfigParameters();
	String getDescription();
	String getName();
	String getTitle();
}
