// Stands in for the core server client API interface IFMEUserRole, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import java.util.Collection;
import java.util.List;

public interface IFMEUserRole {
	Collection<String> getAssignedUserAccounts();
	String getName();
	IFMEUserRole.RoleType getType();
	void setAssignedUserAccounts(List<String> accounts);
	void setName(String name);
	public static enum RoleType {
		System, Ldap
	}
}
