// Stands in for the core server client API interface IFMELdapUserRole, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import java.util.Collection;

public interface IFMELdapUserRole {
	String getDistinguishedName();
	String getLinkedRoleName();
	Collection<String> getMemberDistinguishedNames();
	Collection<String> getMemberNames();
	String getName();
	String getServer();
	boolean hasLinkedRole();
}
