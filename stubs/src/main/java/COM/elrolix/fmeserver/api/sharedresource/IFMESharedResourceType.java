// Stands in for the core server client API interface IFMESharedResourceType, as the web tier calls it.
package COM.elrolix.fmeserver.api.sharedresource;

import COM.elrolix.fmeserver.api.IFMEParameter;
import java.util.List;

public interface IFMESharedResourceType {
	String getDescription();
	String getName();
	List<IFMEParameter> getParameters();
}
