// Stands in for the core server client API interface IFMEProjectDeleteResult, as the web tier calls it.
package COM.elrolix.fmeserver.api.project;

import java.util.List;

public interface IFMEProjectDeleteResult {
	List<IFMEProjectItem> getItemsNotDeleted();
	boolean isProjectDeleted();
}
