// Stands in for the core server's LDAP server record: its connection settings, kept as stored; no directory is reached from the stand-in.
package COM.elrolix.fmeserver.standin.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServerStatus;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserAccount;
import COM.elrolix.fmeserver.api.management.security.IFMELdapUserRole;

/**
 * An LDAP server as a stored record. The stand-in reaches no directory: the status is
 * Unavailable, and searches, look-ups and synchronisation raise COMMUNICATION.
 */
public class StandInLdapServer implements IFMELdapServer {
	private final String name_;
	private String host_;
	private int port_;
	private String searchUser_;
	private String searchPassword_;
	private Authentication authentication_ = Authentication.Basic;
	private Encryption encryption_ = Encryption.None;
	private final Map<Property, String> properties_ = new EnumMap<Property, String>(Property.class);
	private final List<String> searchBases_ = new ArrayList<String>();
	private boolean isScheduledSyncEnabled_;
	private int scheduledSyncIntervalInSeconds_ = 86400;
	private Date lastSynchronized_;

	public StandInLdapServer(String name, String host, int port, String user, String password) {
		name_ = name;
		host_ = host;
		port_ = port;
		searchUser_ = user;
		searchPassword_ = password;
	}

	StandInLdapServer copy() {
		StandInLdapServer copy = new StandInLdapServer(name_, host_, port_, searchUser_, searchPassword_);
		copy.authentication_ = authentication_;
		copy.encryption_ = encryption_;
		copy.properties_.putAll(properties_);
		copy.searchBases_.addAll(searchBases_);
		copy.isScheduledSyncEnabled_ = isScheduledSyncEnabled_;
		copy.scheduledSyncIntervalInSeconds_ = scheduledSyncIntervalInSeconds_;
		copy.lastSynchronized_ = lastSynchronized_;
		return copy;
	}

	public String getName() {
		return name_;
	}

	public String getHost() {
		return host_;
	}

	public void setHost(String host) throws FMEServerException {
		host_ = StandInErrors.require("LDAP host", host);
	}

	public int getPort() {
		return port_;
	}

	public void setPort(Integer port) throws FMEServerException {
		if (port == null || port.intValue() <= 0 || port.intValue() > 65535) {
			throw StandInErrors.unprocessable("The LDAP port " + port + " is not a port number");
		}
		port_ = port.intValue();
	}

	public String getSearchUser() {
		return searchUser_;
	}

	public void setSearchUser(String searchUser) {
		searchUser_ = searchUser;
	}

	public void setSearchPassword(String searchUserPassword) {
		searchPassword_ = searchUserPassword;
	}

	public Authentication getAuthentication() {
		return authentication_;
	}

	public void setAuthentication(Authentication authentication) throws FMEServerException {
		authentication_ = StandInErrors.require("LDAP authentication", authentication);
	}

	public Encryption getEncryption() {
		return encryption_;
	}

	public void setEncryption(Encryption encryption) throws FMEServerException {
		encryption_ = StandInErrors.require("LDAP encryption", encryption);
	}

	public String getProperty(Property property) {
		return properties_.get(property);
	}

	public void addProperty(Property property, String value) {
		properties_.put(property, value);
	}

	public void removeProperty(Property property) {
		properties_.remove(property);
	}

	public Collection<String> getSearchBases() {
		return new ArrayList<String>(searchBases_);
	}

	public void addSearchBase(String searchBase) throws FMEServerException {
		searchBases_.add(StandInErrors.require("LDAP search base", searchBase));
	}

	public void clearSearchBases() {
		searchBases_.clear();
	}

	public boolean getIsScheduledSyncEnabled() {
		return isScheduledSyncEnabled_;
	}

	public void setIsScheduledSyncEnabled(Boolean enableSync) {
		isScheduledSyncEnabled_ = Boolean.TRUE.equals(enableSync);
	}

	public int getScheduledSyncIntervalInSeconds() {
		return scheduledSyncIntervalInSeconds_;
	}

	public void setScheduledSyncIntervalInSeconds(Integer syncInterval) throws FMEServerException {
		setScheduledSyncIntervalInSeconds(StandInErrors.require("synchronisation interval", syncInterval).intValue());
	}

	public void setScheduledSyncIntervalInSeconds(int syncInterval) throws FMEServerException {
		if (syncInterval <= 0) {
			throw StandInErrors.unprocessable("The synchronisation interval must be positive");
		}
		scheduledSyncIntervalInSeconds_ = syncInterval;
	}

	public Date getLastSynchronized() {
		return lastSynchronized_;
	}

	public IFMELdapServerStatus getStatus() {
		final String message = "The LDAP server " + host_ + ":" + port_ + " cannot be reached from the stand-in";
		return new IFMELdapServerStatus() {
			public Status getStatus() {
				return Status.Unavailable;
			}

			public String getStatusMessage() {
				return message;
			}
		};
	}

	private FMEServerException unreachable() {
		return StandInErrors.communication("The LDAP server \"" + name_ + "\" (" + host_ + ":" + port_ + ") cannot be reached from the stand-in");
	}

	public IFMELdapUserAccount getUserAccount(String dn) throws FMEServerException {
		throw unreachable();
	}

	public List<IFMELdapUserAccount> getUserAccounts(String filter, int limit) throws FMEServerException {
		throw unreachable();
	}

	public IFMELdapUserRole getUserRole(String dn) throws FMEServerException {
		throw unreachable();
	}

	public List<IFMELdapUserRole> getUserRoles(String filter, int limit) throws FMEServerException {
		throw unreachable();
	}

	public void synchronize() throws FMEServerException {
		throw unreachable();
	}
}
