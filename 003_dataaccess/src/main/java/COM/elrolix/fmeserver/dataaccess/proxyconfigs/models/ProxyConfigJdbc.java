/*
 * Immutable holder for the proxy settings that ProxyConfigDao reads; every field is public and
 * final and is set once in the constructor.
 */
package COM.elrolix.fmeserver.dataaccess.proxyconfigs.models;

import java.util.List;

public class ProxyConfigJdbc {
    public final boolean isProxyEnabled;
    public final String host;
    /**
     * Keeps the caller's list reference; ProxyConfigDao passes a fixed-size list from
     * Arrays.asList.
     */
    public final List<String> nonProxyHosts;
    /**
     * ProxyConfigDao sets this to -1 when no valid port is stored.
     */
    public final int port;
    public final String scheme;
    public final boolean requiresAuthentication;
    public final ProxyCredentialsJdbc proxyCredentials;

    public ProxyConfigJdbc(
            boolean isProxyEnabled,
            String host,
            List<String> nonProxyHosts,
            int port,
            String scheme,
            boolean requiresAuthentication,
            ProxyCredentialsJdbc proxyCredentials
    ) {
        this.isProxyEnabled = isProxyEnabled;
        this.host = host;
        this.nonProxyHosts = nonProxyHosts;
        this.port = port;
        this.scheme = scheme;
        this.requiresAuthentication = requiresAuthentication;
        this.proxyCredentials = proxyCredentials;
    }
}
