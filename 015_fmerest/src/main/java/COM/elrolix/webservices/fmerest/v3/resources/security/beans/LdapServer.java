/*
 * Exposes an IFMELdapServer's connection, search, synchronization and authentication settings for
 * marshaling as "ldapserver", read-only. Each getter reads through to the wrapped server on every
 * call, except status, which is fetched once in the constructor and can be replaced with
 * setStatus. Enum settings pass through the SecurityConstants translators, and the last-sync time
 * is formatted by DateFormatter. Secrets are masked: the search password is always "", and the SSO
 * password comes back as "" or null only to show whether one is set.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServerStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.DateFormatter;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal(name = "ldapserver")
public class LdapServer {
	
	private final IFMELdapServer original_;
	/**
	 * Stays null when the status fetch fails; getStatus and getStatusMessage then return null.
	 */
	private IFMELdapServerStatus status_ = null;
	
	private LdapServer(IFMELdapServer original){
		original_ = original;
		// An FMEServerException here is swallowed, so construction succeeds even when the status
		// cannot be read.
		try {
			status_ = original.getStatus();
		} catch (FMEServerException e) {}
	}
	
	/**
	 * Returns null for a null server, so callers must check the result.
	 */
	public static LdapServer create(IFMELdapServer original) {
		return original == null ? null : new LdapServer(original);
	}
	
	@ApiModelProperty(value = "Name of the LDAP Server" , required = true)
	public String getName() {
		return original_.getName();
	}

	@ApiModelProperty(value = "LDAP Server host" , required = true)
	public String getHost() {
		return original_.getHost();
	}

	@ApiModelProperty(value = "LDAP Server port" , required = true)
	public int getPort() {
		return original_.getPort();
	}

	@ApiModelProperty(value = "Encryption mode" , required = true)
	public SecurityConstants.Encryption getEncryption() {
		return SecurityConstants.translateEncryption(original_.getEncryption());
	}

	@ApiModelProperty(value = "Authentication mechanism" , required = true)
	public SecurityConstants.Authentication getAuthentication() {
		return SecurityConstants.translateAuthentication(original_.getAuthentication());
	}

	@ApiModelProperty(value = "Distinguished name of service account used for searches" , required = true)
	public String getSearchUser() {
		return original_.getSearchUser();
	}

	@ApiModelProperty(value = "Password of service account used for searches" , required = true)
	public String getSearchUserPassword() {
		// Always "", so the stored search password is never sent out.
		return "";
	}
	
	@ApiModelProperty(value = "Distinguished name of subtree used for searches")
	public Collection<String> getSearchBases() {
		return original_.getSearchBases();
	}
	
	@ApiModelProperty(value = "Specifies whether synchronizing LDAP users and groups is enabled or not")
	public boolean getEnableSynchronization() {
		return original_.getIsScheduledSyncEnabled();
	}

	@ApiModelProperty(value = "If enableSynchronization is true, this interval specifies how often to synchronize LDAP users and groups, in seconds")
	public int getSynchronizationInterval() {
		// The interval is in seconds.
		return original_.getScheduledSyncIntervalInSeconds();
	}
	
	@ApiModelProperty(value = "Date/time when the LDAP server was last synchronized.")
	public String getLastSynchronized() {
		return DateFormatter.formatDateOutput(original_.getLastSynchronized());
	}
	
	@ApiModelProperty(value = "Current LDAP server status.", required = true)
	public SecurityConstants.Status getStatus() {
		// The server's status value is translated to the SecurityConstants enum only when a status
		// object is held.
		return status_ == null ? null : SecurityConstants.translateStatus(status_.getStatus());
	}

	@ApiModelProperty(value = "Message pertaining to the current LDAP server status.", required = true)
	public String getStatusMessage() {
		return status_ == null ? null : status_.getStatusMessage();
	}
	
	/**
	 * Replaces the status captured at construction; passing null makes both status getters return
	 * null.
	 */
	public void setStatus(IFMELdapServerStatus status) {
		this.status_ = status;
	}
	
	@ApiModelProperty(value = "SASL authentication mechanism. Required when 'authentication' is set to SASL or SSO.")
	public String getSaslMechanism() {
		// The SASL, Kerberos, attribute-name and SSO settings are read by key from the server's
		// generic property store, not from dedicated getters.
		return original_.getProperty(IFMELdapServer.Property.SaslMechanism);
	}

	@ApiModelProperty(value = "Host address of the Key Distribution Center (KDC). Required when 'authentication' is set to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. When omitted, the 'host' attribute is used.")
	public String getKdcAddress() {
		return original_.getProperty(IFMELdapServer.Property.KdcAddress);
	}

	@ApiModelProperty(value = "Authentication realm name. Required when 'authentication' is set to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. When omitted, the capitalized version of the domain name in the 'host' attribute is used.")
	public String getRealm() {
		return original_.getProperty(IFMELdapServer.Property.Realm);
	}


	@ApiModelProperty(value = "Attribute containing the login name of the LDAP user. For Active Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
	public String getNameAttribute() {
		return original_.getProperty(IFMELdapServer.Property.NameAttribute);
	}

	@ApiModelProperty(value = "Attribute containing the full name of the LDAP user. For Active Directory servers this field is optional; when omitted, 'displayName' is used.")
	public String getFullNameAttribute() {
		return original_.getProperty(IFMELdapServer.Property.FullNameAttribute);
	}

	@ApiModelProperty(value = "Attribute containing the email address of the LDAP user. For Active Directory servers this field is optional; when omitted, 'mail' is used.")
	public String getEmailAttribute() {
		return original_.getProperty(IFMELdapServer.Property.EmailAttribute);
	}
	
	@ApiModelProperty(value = "Attribute containing the name of the LDAP group. For Active Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
	public String getGroupAttribute() {
		return original_.getProperty(IFMELdapServer.Property.GroupAttribute);
	}
	
	
	@ApiModelProperty(value = "Kerberos authentication ID of service account used for single sign-on authentication. Required when 'authentication' is set to SSO.")
	public String getSsoUsername() {
		return original_.getProperty(IFMELdapServer.Property.SsoUsername);
	}
	
	@ApiModelProperty(value = "Password of service account used for single sign-on authentication. Required when 'authentication' is set to SSO.")
	public String getSsoPassword() {
		// Distinguishes set from unset without revealing the value: a stored password gives "",
		// and no password gives null.
		String ssoPassword = original_.getProperty(IFMELdapServer.Property.SsoPassword);
		if (ssoPassword == null) {
			return null;
		}
		return "";
	}

}
