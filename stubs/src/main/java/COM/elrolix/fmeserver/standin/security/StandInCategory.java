// Stands in for the core server's security category: its permissions and their assignment to roles (or to a token).
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.fmeserver.api.management.security.IFMEPermission;

/** A category of application resources: the permissions it offers and who holds them. */
public class StandInCategory implements IFMECategory {
	private final String name_;
	private final String displayName_;
	private final List<IFMEPermission> categoryPermissions_;
	private final List<IFMEPermission> resourcePermissions_;
	final StandInRolePermissions assigned_;

	public StandInCategory(String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions) {
		this(name, displayName, categoryPermissions, resourcePermissions, new StandInRolePermissions());
	}

	StandInCategory(String name, String displayName, List<IFMEPermission> categoryPermissions, List<IFMEPermission> resourcePermissions, StandInRolePermissions assigned) {
		name_ = name;
		displayName_ = displayName == null ? name : displayName;
		categoryPermissions_ = categoryPermissions == null ? new ArrayList<IFMEPermission>() : new ArrayList<IFMEPermission>(categoryPermissions);
		resourcePermissions_ = resourcePermissions == null ? new ArrayList<IFMEPermission>() : new ArrayList<IFMEPermission>(resourcePermissions);
		assigned_ = assigned;
	}

	StandInCategory copy() {
		return new StandInCategory(name_, displayName_, categoryPermissions_, resourcePermissions_, assigned_.copy());
	}

	public String getName() {
		return name_;
	}

	public String getDisplayName() {
		return displayName_;
	}

	public List<IFMEPermission> getCategoryPermissions() {
		return new ArrayList<IFMEPermission>(categoryPermissions_);
	}

	public List<IFMEPermission> getResourcePermissions() {
		return new ArrayList<IFMEPermission>(resourcePermissions_);
	}

	/** The roles that hold permissions on the category. */
	public List<String> getAssignedUserRoles() {
		return assigned_.roles();
	}

	public List<String> getAssignedPermissions(String role) {
		return assigned_.of(role);
	}

	/** The permissions given directly: a token's, for a category answered for a token. */
	public List<String> getAssignedPermissions() {
		return assigned_.direct();
	}

	/** The stored category's offer is checked where the permissions are given to a token. */
	public void setAssignedPermissions(List<String> permissions) throws FMEServerException {
		assigned_.setDirect(permissions);
	}

	public void setAssignedPermissions(List<String> roles, List<String> permissions) {
		assigned_.set(roles, permissions);
	}

	boolean offers(String permission) {
		for (IFMEPermission p : categoryPermissions_) {
			if (p.getName().equals(permission)) {
				return true;
			}
		}
		for (IFMEPermission p : resourcePermissions_) {
			if (p.getName().equals(permission)) {
				return true;
			}
		}
		return false;
	}
}
