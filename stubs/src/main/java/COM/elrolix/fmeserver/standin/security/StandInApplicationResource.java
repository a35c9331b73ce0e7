// Stands in for the core server's application resource: a named thing of a category whose permissions are assigned to roles (or to a token).
package COM.elrolix.fmeserver.standin.security;

import java.util.List;

import COM.elrolix.fmeserver.api.management.security.IFMEApplicationResource;

public class StandInApplicationResource implements IFMEApplicationResource {
	private String name_;
	private String displayName_;
	private String clientID_;
	private String category_;
	private String owner_;
	final StandInRolePermissions assigned_;

	public StandInApplicationResource(String name, String displayName, String clientID, String category) {
		this(name, displayName, clientID, category, null, new StandInRolePermissions());
	}

	StandInApplicationResource(String name, String displayName, String clientID, String category, String owner, StandInRolePermissions assigned) {
		name_ = name;
		displayName_ = displayName;
		clientID_ = clientID;
		category_ = category;
		owner_ = owner;
		assigned_ = assigned;
	}

	StandInApplicationResource copy() {
		return new StandInApplicationResource(name_, displayName_, clientID_, category_, owner_, assigned_.copy());
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public String getDisplayName() {
		return displayName_ == null ? name_ : displayName_;
	}

	public void setDisplayName(String displayName) {
		displayName_ = displayName;
	}

	public String getClientID() {
		return clientID_;
	}

	public void setClientID(String clientID) {
		clientID_ = clientID;
	}

	public String getCategory() {
		return category_;
	}

	public void setCategory(String category) {
		category_ = category;
	}

	public String getOwner() {
		return owner_;
	}

	public void setOwner(String owner) {
		owner_ = owner;
	}

	public List<String> getAssignedUserRoles() {
		return assigned_.roles();
	}

	public void setAssignedUserRoles(List<String> roles) {
		assigned_.setRoles(roles);
	}

	public List<String> getAssignedPermissions(String role) {
		return assigned_.of(role);
	}

	/** The permissions given directly: a token's, for a resource answered for a token. */
	public List<String> getAssignedPermissions() {
		return assigned_.direct();
	}

	public void setAssignedPermissions(List<String> permissions) {
		assigned_.setDirect(permissions);
	}

	public void setAssignedPermissions(List<String> roles, List<String> permissions) {
		assigned_.set(roles, permissions);
	}
}
