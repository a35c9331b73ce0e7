// Stands in for the core server client API interface IFMEPermission, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

public interface IFMEPermission {
	String getDisplayName();
	String getName();
}
