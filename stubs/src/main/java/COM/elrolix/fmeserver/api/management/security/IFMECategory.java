// Stands in for the core server client API interface IFMECategory, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.List;

public interface IFMECategory {
	List<String> getAssignedPermissions();
	List<String> getAssignedPermissions(String role);
	List<String> getAssignedUserRoles();
	List<IFMEPermission> getCategoryPermissions();
	String getDisplayName();
	String getName();
	List<IFMEPermission> getResourcePermissions();
	void setAssignedPermissions(List<String> permissions) throws FMEServerException;
	void setAssignedPermissions(List<String> roles, List<String> permissions);
}
