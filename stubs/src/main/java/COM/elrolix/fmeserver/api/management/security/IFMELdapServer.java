// Stands in for the core server client API interface IFMELdapServer, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.security;

import COM.elrolix.fmeserver.api.FMEServerException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IFMELdapServer {
	void addProperty(IFMELdapServer.Property property, String value);
	void addSearchBase(String searchBase) throws FMEServerException;
	void clearSearchBases() throws FMEServerException;
	IFMELdapServer.Authentication getAuthentication();
	IFMELdapServer.Encryption getEncryption();
	String getHost();
	boolean getIsScheduledSyncEnabled();
	Date getLastSynchronized();
	String getName();
	int getPort();
	String getProperty(IFMELdapServer.Property property);
	int getScheduledSyncIntervalInSeconds();
	Collection<String> getSearchBases();
	String getSearchUser();
	IFMELdapServerStatus getStatus() throws FMEServerException;
	IFMELdapUserAccount getUserAccount(String dn) throws FMEServerException;
	List<IFMELdapUserAccount> getUserAccounts(String filter, int limit) throws FMEServerException;
	IFMELdapUserRole getUserRole(String dn) throws FMEServerException;
	List<IFMELdapUserRole> getUserRoles(String filter, int limit) throws FMEServerException;
	void removeProperty(IFMELdapServer.Property property);
	void setAuthentication(IFMELdapServer.Authentication authentication) throws FMEServerException;
	void setEncryption(IFMELdapServer.Encryption encryption) throws FMEServerException;
	void setHost(String host) throws FMEServerException;
	void setIsScheduledSyncEnabled(Boolean enableSync) throws FMEServerException;
	void setPort(Integer port) throws FMEServerException;
	void setScheduledSyncIntervalInSeconds(Integer syncInterval) throws FMEServerException;
	void setScheduledSyncIntervalInSeconds(int syncInterval) throws FMEServerException;
	void setSearchPassword(String searchUserPassword) throws FMEServerException;
	void setSearchUser(String searchUser) throws FMEServerException;
	void synchronize() throws FMEServerException;
	public static enum Authentication {
		Basic, Sasl, Sso
	}
	public static enum Encryption {
		None, Ssl, StartTls
	}
	public static enum Property {
		EmailAttribute, FullNameAttribute, GroupAttribute, KdcAddress, NameAttribute, Realm, RedundantServers, SaslMechanism, SsoPassword, SsoUsername
	}
}
