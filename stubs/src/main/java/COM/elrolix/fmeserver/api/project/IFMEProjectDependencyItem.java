// Stands in for the core server client API interface IFMEProjectDependencyItem, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

import java.util.List;

public interface IFMEProjectDependencyItem {
	List<IFMEProjectDependencyItem> getDependencies();
	String getItemName();
	String getScope();
	IFMEProjectItem.FMEProjectItemType getType();
}
