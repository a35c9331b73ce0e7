// Stands in for the core server client API interface IFMEDataset, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.ArrayList;

public interface IFMEDataset {
	ArrayList<IFMEFeatureType> getFeatureTypes();
	String getFormat();
	String getLocation();
	String getName();
	IFMEPropertyAccessor getPropertyAccessor();
	boolean isSource();
}
