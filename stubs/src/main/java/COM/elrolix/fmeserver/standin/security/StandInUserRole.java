// Stands in for the core server's user role: a name and the accounts that hold it.
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import COM.elrolix.fmeserver.api.management.security.IFMEUserRole;

public class StandInUserRole implements IFMEUserRole {
	private String name_;
	private final RoleType type_;
	private final List<String> accounts_ = new ArrayList<String>();

	public StandInUserRole(String name, RoleType type, Collection<String> accounts) {
		name_ = name;
		type_ = type == null ? RoleType.System : type;
		if (accounts != null) {
			accounts_.addAll(accounts);
		}
	}

	public String getName() {
		return name_;
	}

	public void setName(String name) {
		name_ = name;
	}

	public RoleType getType() {
		return type_;
	}

	/** The accounts themselves: a caller may remove one from them. */
	public Collection<String> getAssignedUserAccounts() {
		return accounts_;
	}

	public void setAssignedUserAccounts(List<String> accounts) {
		List<String> given = accounts == null ? new ArrayList<String>() : new ArrayList<String>(accounts);
		accounts_.clear();
		accounts_.addAll(given);
	}
}
