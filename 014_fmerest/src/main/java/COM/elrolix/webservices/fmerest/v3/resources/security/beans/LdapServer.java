/*
 * Presents an LDAP server's configuration and status as a marshalled bean, delegating most getters
 * to the wrapped server. Status is fetched once in the constructor and cached. If that fetch
 * fails, it stays null until setStatus supplies one, and both status getters return null
 * meanwhile. Secrets are masked: the search password is always empty, and the single sign-on
 * password reveals only whether one is set. Optional settings are read through a property lookup
 * keyed by IFMELdapServer.Property.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServer;
import COM.elrolix.fmeserver.api.management.security.IFMELdapServerStatus;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.resources.security.SecurityConstants;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

@Marshal (name="ldapserver")
public class LdapServer
{
    // Never null, because create returns null instead of constructing around a null server.
    private final IFMELdapServer original_;
    // Cached status shared by getStatus and getStatusMessage; null means unknown, either because
    // the fetch threw or because setStatus was given null.
    private IFMELdapServerStatus status_ = null;

    private LdapServer (IFMELdapServer original)
    {
        original_ = original;

        try
        {
            // Read only once here, so later changes on the server are not seen unless setStatus
            // replaces the value.
            status_ = original.getStatus();
        }
        catch(FMEServerException ignore)
        {
            // status stays unset unless provided later through setStatus
        }
    }

    public static LdapServer create (IFMELdapServer original)
    {
        return (original == null) ? null : new LdapServer (original);
    }

    @ApiModelProperty (value="Name of the LDAP Server", required=true)
    public String getName ()
    {
        return original_.getName();
    }

    @ApiModelProperty (value="LDAP Server host", required=true)
    public String getHost ()
    {
        return original_.getHost();
    }

    @ApiModelProperty (value="LDAP Server port", required=true)
    public int getPort ()
    {
        // The port is passed through as the wrapped server's int, with no default applied here.
        return original_.getPort();
    }

    @ApiModelProperty (value="Encryption mode", required=true)
    public SecurityConstants.Encryption getEncryption ()
    {
        // SecurityConstants maps the server-side value to the REST enum; authentication and status
        // follow the same translation pattern.
        return SecurityConstants.translateEncryption (original_.getEncryption());
    }

    @ApiModelProperty (value="Authentication mechanism", required=true)
    public SecurityConstants.Authentication getAuthentication ()
    {
        return SecurityConstants.translateAuthentication (original_.getAuthentication());
    }

    @ApiModelProperty (value="Distinguished name of service account used for searches", required=true)
    public String getSearchUser()
    {
        return original_.getSearchUser();
    }

    @ApiModelProperty(value="Password of service account used for searches", required=true)
    public String getSearchUserPassword()
    {
        return ""; // password is NOT returned when queried
    }

    @ApiModelProperty (value="Distinguished name of subtree used for searches")
    public Collection<String> getSearchBases()
    {
        return original_.getSearchBases();
    }

    @ApiModelProperty("Specifies whether synchronizing LDAP users and groups is enabled or not")
    public boolean getEnableSynchronization()
    {
        return original_.getIsScheduledSyncEnabled();
    }

    @ApiModelProperty("If enableSynchronization is true, this interval specifies how often to synchronize LDAP users " +
    		"and groups, in seconds")
    public int getSynchronizationInterval()
    {
        return original_.getScheduledSyncIntervalInSeconds();
    }

    @ApiModelProperty("Date/time when the LDAP server was last synchronized.")
    public String getLastSynchronized()
    {
        // The raw last-synchronized value is converted to the service's date string by
        // FMEServerUtils.formatDateOutput.
        return FMEServerUtils.formatDateOutput(original_.getLastSynchronized());
    }

    @ApiModelProperty(value="Current LDAP server status.", required=true)
    public SecurityConstants.Status getStatus()
    {
        // A null cache yields null rather than a default status, so clients can tell an
        // unavailable status from a real one.
        return (status_ == null) ? null : SecurityConstants.translateStatus(status_.getStatus());
    }

    @ApiModelProperty(value="Message pertaining to the current LDAP server status.", required=true)
    public String getStatusMessage()
    {
        return (status_ == null) ? null : status_.getStatusMessage();
    }

    // Lets a caller that fetched a status separately, for example after the constructor's fetch
    // failed, replace the cached value; passing null makes the status unknown again.
    public void setStatus(IFMELdapServerStatus status)
    {
        status_ = status;
    }

    @ApiModelProperty("SASL authentication mechanism. Required when 'authentication' " +
            "is set to SASL or SSO.")
    public String getSaslMechanism()
    {
        // Each SASL, Kerberos and attribute getter returns the raw property string, which may be
        // null when unset; the fallbacks described in the annotations are not applied in these
        // methods.
        return original_.getProperty(IFMELdapServer.Property.SaslMechanism);
    }

    @ApiModelProperty("Host address of the Key Distribution Center (KDC). Required " +
            "when 'authentication' is set to SASL or SSO, and 'saslMechanism' is set " +
            "to 'GSSAPI'. When omitted, the 'host' attribute is used.")
    public String getKdcAddress()
    {
        return original_.getProperty(IFMELdapServer.Property.KdcAddress);
    }

    @ApiModelProperty("Authentication realm name. Required when 'authentication' is " +
            "set to SASL or SSO, and 'saslMechanism' is set to 'GSSAPI'. When omitted, " +
            "the capitalized version of the domain name in the 'host' attribute is used.")
    public String getRealm()
    {
        return original_.getProperty(IFMELdapServer.Property.Realm);
    }

    @ApiModelProperty("Attribute containing the login name of the LDAP user. For Active " +
            "Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
    public String getNameAttribute()
    {
        return original_.getProperty(IFMELdapServer.Property.NameAttribute);
    }

    @ApiModelProperty("Attribute containing the full name of the LDAP user. For Active " +
            "Directory servers this field is optional; when omitted, 'displayName' is used.")
    public String getFullNameAttribute()
    {
        return original_.getProperty(IFMELdapServer.Property.FullNameAttribute);
    }

    @ApiModelProperty("Attribute containing the email address of the LDAP user. For Active " +
            "Directory servers this field is optional; when omitted, 'mail' is used.")
    public String getEmailAttribute()
    {
        return original_.getProperty(IFMELdapServer.Property.EmailAttribute);
    }

    @ApiModelProperty("Attribute containing the name of the LDAP group. For Active " +
            "Directory servers this field is optional; when omitted, 'sAMAccountName' is used.")
    public String getGroupAttribute()
    {
        return original_.getProperty(IFMELdapServer.Property.GroupAttribute);
    }

    @ApiModelProperty("Kerberos authentication ID of service account used for single sign-on " +
            "authentication. Required when 'authentication' is set to SSO.")
    public String getSsoUsername()
    {
        return original_.getProperty(IFMELdapServer.Property.SsoUsername);
    }

    @ApiModelProperty ("Password of service account used for single sign-on authentication. " +
            "Required when 'authentication' is set to SSO.")
    public String getSsoPassword()
    {
        // Null means no single sign-on password is configured, and an empty string means one is,
        // so clients learn only whether it exists.
        String ssoPassword = original_.getProperty(IFMELdapServer.Property.SsoPassword);
        if (ssoPassword == null){
            return null;
        }
        return ""; // otherwise password is NOT returned when queried.
    }

    @ApiModelProperty ("Additional LDAP servers used for maintaining high availability. The " +
            "syntax used is a comma-separated list of hosts and ports (e.g., alt-host:389,alt-host2:389).")
    public String getRedundantServers()
    {
        // Returned as the stored comma-separated string; this bean neither splits nor checks the
        // host:port entries.
        return original_.getProperty(IFMELdapServer.Property.RedundantServers);
    }
}
