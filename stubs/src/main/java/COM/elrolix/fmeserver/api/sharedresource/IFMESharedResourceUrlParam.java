// Stands in for the core server client API interface IFMESharedResourceUrlParam, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

import COM.elrolix.fmeserver.api.IFMEParameter;
import java.util.Collection;

public interface IFMESharedResourceUrlParam {
	Collection<IFMEParameter> getParameters();
	String getType();
}
