// Stands in for the core server client API interface IFMEFeatureType, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.Collection;

public interface IFMEFeatureType {
	Collection<IFMEAttribute> getAttributes();
	String getDescription();
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
}
