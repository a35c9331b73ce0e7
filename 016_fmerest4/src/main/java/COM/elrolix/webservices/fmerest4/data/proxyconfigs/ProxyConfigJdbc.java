/*
 * Holds the raw proxy settings as immutable public fields, just as ProxyConfigDao read them. The
 * constructor is package-private, so only code in this package can build one.
 */
package COM.elrolix.webservices.fmerest4.data.proxyconfigs;

import java.util.List;

/**
* This is the data-encapsulation class for the proxy configuration.
*/
public class ProxyConfigJdbc {
   public final boolean isProxyEnabled;
   public final String host;
   /**
    * When built by ProxyConfigDao, this list has a fixed size.
    */
   public final List<String> nonProxyHosts;
   /**
    * -1 means no port was read.
    */
   public final int port;
   public final String scheme;
   public final boolean requiresAuthentication;
   public final ProxyCredentialsJdbc proxyCredentials;

   ProxyConfigJdbc(boolean isProxyEnabled, String host, List<String> nonProxyHosts, int port, String scheme, boolean requiresAuthentication, ProxyCredentialsJdbc proxyCredentials) {
      this.isProxyEnabled = isProxyEnabled;
      this.host = host;
      this.nonProxyHosts = nonProxyHosts;
      this.port = port;
      this.scheme = scheme;
      this.requiresAuthentication = requiresAuthentication;
      this.proxyCredentials = proxyCredentials;
   }
}
