// Stands in for the core server client API interface IFMELdapUserAccount, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

public interface IFMELdapUserAccount {
	String getAuthenticationId();
	String getDistinguishedName();
	String getEmailAddress();
	String getFullName();
	String getLinkedAccountName();
	String getServer();
	String getUserName();
	boolean hasLinkedAccount();
}
