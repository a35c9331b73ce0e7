// Stands in for the core server's package register: the packages installed from the engine shared resource.
package COM.elrolix.fmeserver.standin.packages;

import java.util.LinkedHashMap;
import java.util.Map;

/** The version registered of each package, by uid. */
public class PackageStore {
	final Map<String, String> versions_ = new LinkedHashMap<String, String>();
}
