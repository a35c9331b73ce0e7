/*
 * Carries proxy credentials between the API and the server's configuration. It is built from
 * stored credentials for responses, or filled through setters from a request body.
 */
package COM.elrolix.webservices.fmerest.v3.resources.configuration.beans;

import COM.elrolix.fmeserver.api.configuration.IFMEProxyCredentials;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * The credentials a proxy server asks for. The stored password is never shown: a password left
 * out of an update keeps the stored one.
 */
@Marshal(name = "credentials")
public class ProxyCredentials
{
    /**
     * Every field stays null until a setter fills it.
     */
    public ProxyCredentials()
    {
    }

    /**
     * Takes the user name and authentication method of the stored credentials; none when null.
     */
    public ProxyCredentials(IFMEProxyCredentials credentials)
    {
        // With null credentials the bean comes out empty, the same as one from the no-argument
        // constructor.
        if (credentials != null)
        {
            this._userName = credentials.getUserName();
            this._authenticationMethod = credentials.getAuthenticationMethod();
        }
    }

    @ApiModelProperty(value = "The user name for the proxy.")
    public String getUserName()
    {
        return this._userName;
    }

    public void setUserName(String userName)
    {
        this._userName = userName;
    }

    @ApiModelProperty(value = "The password for the proxy; left out, the stored password is kept.")
    public String getPassword()
    {
        return this._password;
    }

    public void setPassword(String password)
    {
        this._password = password;
    }

    @ApiModelProperty(value = "The authentication method of the proxy.")
    public IFMEProxyCredentials.AuthenticationMethod getAuthenticationMethod()
    {
        return this._authenticationMethod;
    }

    public void setAuthenticationMethod(IFMEProxyCredentials.AuthenticationMethod authenticationMethod)
    {
        this._authenticationMethod = authenticationMethod;
    }

    private String _userName;
    private String _password;
    private IFMEProxyCredentials.AuthenticationMethod _authenticationMethod;
}
