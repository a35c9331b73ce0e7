// Stands in for the core server client API interface IFMELdapServerStatus, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

public interface IFMELdapServerStatus {
	IFMELdapServerStatus.Status getStatus();
	String getStatusMessage();
	public static enum Status {
		Unavailable, Available
	}
}
