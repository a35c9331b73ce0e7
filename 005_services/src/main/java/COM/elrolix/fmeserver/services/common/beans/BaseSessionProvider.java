/*
 * Shared base for session providers. It keeps the configuration properties and the pool expiry,
 * and builds the connection info used when checking out sessions. Subclasses pass an empty
 * directives map to getConnectionInfo, which adds the resource paths and client locale for the
 * later checkout.
 */
package COM.elrolix.fmeserver.services.common.beans;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.common.beans.ApplicationConfig;

import java.util.Map;
import java.util.Properties;

public class BaseSessionProvider {
  protected final Properties properties_;
  protected final long connectionExpiryInSeconds_;

  public BaseSessionProvider(ApplicationConfig config) {
    properties_ = config.getProperties();
    // Throws NumberFormatException at construction if CONNECTIONPOOL_EXPIRY is missing or not a
    // whole number.
    connectionExpiryInSeconds_ =
        Long.parseLong(config.getProperties().getProperty("CONNECTIONPOOL_EXPIRY"));
  }

  protected IFMEServerConnectionInfo getConnectionInfo(
      Map<String, String> directives, String host, int port) {
    final String kResourcePath = properties_.getProperty("RESOURCE_PATH");
    final String kLocale = properties_.getProperty("LOCALE");
    final String kClusterName = properties_.getProperty("SECURITY_FME_SERVER_CLUSTER");
    final IFMEServerConnectionInfo info =
        FMEServerInternalSessionManager.getInternalInfo(host, port, kClusterName, directives);
    directives.put("RESOURCE_PATHS", kResourcePath);
    directives.put("CLIENT_LOCALE", kLocale);

    return info;
  }
}
