// Stands in for the core server client API interface IFMEConfigurationFilter, as the web tier calls it.
package COM.elrolix.fmeserver.api.configuration.migration;

import java.util.List;

public interface IFMEConfigurationFilter {
	void add(String projectName);
	IFMEConfigurationFilter get(String name);
	List<IFMEConfigurationFilter> getChildren();
	String getName();
	int size();
}
