/*
 * Carries outbound proxy settings as a mutable bean. The model constructor copies each setting
 * from IFMEProxyConfig and always wraps the authentication credentials in a new ProxyCredentials.
 * The no-arg constructor and setters build an instance one field at a time, as ProxyConfigExampler
 * does. Until they are set, host, scheme, nonProxyHosts and credentials are null, the flags false
 * and the port 0.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Migrates the {@link IFMEProxyConfig} model object.
 */
@Marshal(name = "proxyconfig")
public class ProxyConfig
{
    /**
     * Constructs a new ProxyConfig instance.
     */
    public ProxyConfig()
    {
       // Nothing done for the construction
    }

    /**
     * Constructs a new ProxyConfig instance.
     *
     * @param config the proxy config information model
     */
    public ProxyConfig(IFMEProxyConfig config)
    {
        this._enabled = config.getIsProxyEnabled();
        this._host = config.getHost();
        // The list reference from the model is stored directly, and the bean makes no copy of its
        // own.
        this._nonProxyHosts = config.getNonProxyHosts();
        // The port is kept as an int with no range check.
        this._port = config.getPort();
        this._scheme = config.getScheme();
        this._requiresAuthentication = config.getRequiresAuthentication();
        // Credentials are always built here, even when requiresAuthentication is false, so
        // getCredentials is non-null after this constructor.
        this._credentials = new ProxyCredentials(config.getAuthenticationCredentials());
    }

    @ApiModelProperty(value = "Whether the proxy is enabled or not.", required = true)
    public boolean getEnabled()
    {
        return this._enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this._enabled = enabled;
    }

    @ApiModelProperty(value = "The proxy host.", required = true)
    public String getHost()
    {
        return this._host;
    }

    public void setHost(String host)
    {
        this._host = host;
    }

    /**
     * This is the only property not marked required, and it stays null if the no-arg constructor
     * is used and the setter is never called.
     */
    @ApiModelProperty(value = "The list of hosts that will be accessed without a proxy.")
    public List<String> getNonProxyHosts()
    {
        return this._nonProxyHosts;
    }

    public void setNonProxyHosts(List<String> nonProxyHosts)
    {
        // The given list is kept by reference, so an immutable list passed in, like the exampler's
        // singleton, cannot be modified later through getNonProxyHosts.
        this._nonProxyHosts = nonProxyHosts;
    }

    @ApiModelProperty(value = "The proxy port.", required = true)
    public int getPort()
    {
        return this._port;
    }

    public void setPort(int port)
    {
        this._port = port;
    }

    @ApiModelProperty(value = "The proxy scheme", required = true)
    public String getScheme()
    {
        return this._scheme;
    }

    public void setScheme(String scheme)
    {
        this._scheme = scheme;
    }

    @ApiModelProperty(value = "Whether the proxy requires authentication or not.", required = true)
    public boolean getRequiresAuthentication()
    {
        return this._requiresAuthentication;
    }

    public void setRequiresAuthentication(boolean requiresAuthentication)
    {
        this._requiresAuthentication = requiresAuthentication;
    }

    @ApiModelProperty(value = "The proxy credentials.", required = true)
    public ProxyCredentials getCredentials()
    {
        return this._credentials;
    }

    public void setCredentials(ProxyCredentials credentials)
    {
        // Null is accepted here, and nothing checks these credentials against
        // requiresAuthentication.
        this._credentials = credentials;
    }

    private boolean _enabled;
    private String _host;
    private List<String> _nonProxyHosts;
    private int _port;
    private String _scheme;
    private boolean _requiresAuthentication;
    private ProxyCredentials _credentials;
}
