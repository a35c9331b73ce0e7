// Stands in for the core server client API interface IFMEApplicationResource, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Collection;
import java.util.List;

public interface IFMEApplicationResource {
	List<String> getAssignedPermissions();
	Collection<String> getAssignedPermissions(String role);
	List<String> getAssignedUserRoles();
	String getCategory();
	String getClientID();
	String getDisplayName();
	String getName();
	String getOwner();
	void setAssignedPermissions(List<String> permissions) throws FMEServerException;
	void setAssignedPermissions(List<String> roles, List<String> permissions);
	void setAssignedUserRoles(List<String> roles);
	void setCategory(String category);
	void setClientID(String clientID);
	void setDisplayName(String displayName);
	void setName(String name);
	void setOwner(String owner);
}
