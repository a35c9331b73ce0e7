// Stands in for the core server client API interface IFMENamedConnectionSchema, as the web tier calls it.
package COM.elrolix.fmeserver.api.namedconnection;

import COM.elrolix.fmeserver.api.IFMEParameter;
import java.util.List;

public interface IFMENamedConnectionSchema {
	String getFamily();
	List<IFMEParameter> getParameters();
}
