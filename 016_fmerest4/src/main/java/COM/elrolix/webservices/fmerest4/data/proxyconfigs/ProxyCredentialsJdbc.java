/*
 * Holds the stored proxy user, password and authentication method. The password is kept as it was
 * stored, and the method may be null.
 */
package COM.elrolix.webservices.fmerest4.data.proxyconfigs;

/**
 * This is the data-encapsulation class for the proxy authentication credentials
 */
public class ProxyCredentialsJdbc {

    public final String userName;
    public final String password;
    public final AuthenticationMethod authenticationMethod;

    /**
     * Every constant needs a case in ProxyConfigService.convert, or reading the configuration
     * throws.
     */
    public enum AuthenticationMethod {
        BASIC, NTLM, DIGEST
    }

    ProxyCredentialsJdbc(String userName, String password, AuthenticationMethod authenticationMethod) {
        this.userName = userName;
        this.password = password;
        this.authenticationMethod = authenticationMethod;
    }
}
