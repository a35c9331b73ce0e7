/*
 * Immutable holder for the proxy login details, nested inside ProxyConfigJdbc.
 */
package COM.elrolix.fmeserver.dataaccess.proxyconfigs.models;

public class ProxyCredentialsJdbc {
    public final String userName;
    public final String password;
    /**
     * Null when ProxyConfigDao finds no stored value matching one of the enum constants.
     */
    public final AuthenticationMethod authenticationMethod;

    public ProxyCredentialsJdbc(
            String userName,
            String password,
            AuthenticationMethod authenticationMethod
    ) {
        this.userName = userName;
        this.password = password;
        this.authenticationMethod = authenticationMethod;
    }

    public enum AuthenticationMethod {
        BASIC, NTLM, DIGEST;
    }
}
