// Stands in for the core server's permission record: a permission's name and display name.
package COM.elrolix.fmeserver.standin.security;

import COM.elrolix.fmeserver.api.management.security.IFMEPermission;

public class StandInPermission implements IFMEPermission {
	private final String name_;
	private final String displayName_;

	public StandInPermission(String name, String displayName) {
		name_ = name;
		displayName_ = displayName == null ? name : displayName;
	}

	public String getName() {
		return name_;
	}

	public String getDisplayName() {
		return displayName_;
	}
}
