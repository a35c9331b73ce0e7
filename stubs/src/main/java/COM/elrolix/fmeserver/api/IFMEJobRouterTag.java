// Stands in for the core server client API interface IFMEJobRouterTag, as the web tier calls it.
package COM.elrolix.fmeserver.api;

import java.util.List;

public interface IFMEJobRouterTag {
	String getDescription();
	List<String> getEngineAssociations();
	String getName();
	int getPriority() throws FMEServerException;
	List<String> getRepositoryAssociations();
	boolean isDefaultTag();
}
