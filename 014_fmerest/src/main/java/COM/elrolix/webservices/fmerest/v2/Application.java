package COM.elrolix.webservices.fmerest.v2;

import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.ConnectionFactory;
import COM.elrolix.webservices.fmerest.v2.library.conn.impl.EndpointConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

/* Handles loading settings for application */
public class Application implements Serializable {

  /**
   * Every constructor call overwrites this, so getSingleton() without a context returns the last
   * instance built.
   */
  private static Application singleton;

  public final EndpointConfiguration endpoints = new EndpointConfiguration();
  public final ConnectionFactory factory;
  public final String resourcePath;
  public final String host;
  public final String version;
  public final String build;
  public final String tokenprovider;
  public final boolean enableClientAddr;

  private final Properties props;

  public Application(Properties props) {
    // Assigned before any field is set, so the static handle changes even if a later step in this
    // constructor throws.
    singleton = this;

    this.props  = props;
    version     = props.getProperty("SERVER_VERSION");
    build       = props.getProperty("BUILD_STRING");
    resourcePath= props.getProperty("RESOURCE_PATH");
    host        = props.getProperty("SERVER_NAME");
    Locale locale = FMEResourceUtil.getFMELocale(props.getProperty("LOCALE_CONFIG_PATH"));
    tokenprovider=props.getProperty("TOKEN_PROVIDER");
    // An absent SECURE_CLIENT_ADDRESS reads as "false"; parseBoolean gives true only for "true" in
    // any case.
    enableClientAddr=Boolean.parseBoolean
        (props.getProperty("SECURE_CLIENT_ADDRESS", ((Boolean)false).toString()));

    //  Endpoints
    endpoints.core          .port = configurePort("SERVER_PORT", props, endpoints.core.port);
    endpoints.notifier      .port = configurePort("NOTIFIER_REQUEST_PORT", props, endpoints.notifier.port);
    endpoints.relayer       .port = configurePort("RELAYER_REQUEST_PORT", props, endpoints.relayer.port);
    endpoints.scheduler     .port = configurePort("SCHEDULER_PORT", props, endpoints.scheduler.port);
    endpoints.cmp           .port = configurePort("MOUNT_POINT_REQUEST_PORT", props, endpoints.cmp.port);
    endpoints.configurator  .port = configurePort("CONFIGURATION_REQUEST_PORT", props, endpoints.configurator.port);
    // deployment takes the parsed value directly rather than through a .port field like the other
    // endpoints.
    endpoints.deployment          = configurePort("DEPLOYMENT_PORT", props, endpoints.deployment);

    // A missing or non-numeric CONNECTION_POOL_EXPIRY becomes 0; FME_SERVER_PORT_POOL is passed as
    // read, possibly null.
    factory = new ConnectionFactory(
        propNum (props, "CONNECTION_POOL_EXPIRY", 0),
        host,
        resourcePath, locale,
        props.getProperty("FME_SERVER_PORT_POOL"));
  }


  public String getProperty(String key) {
    return props.getProperty(key);
  }

  /* Apply a number from a property value */
  private static int configurePort(String sPropertyName, Properties properties, int defaultt) {
    // Any value that does not parse keeps the caller's default and logs a warning; "80a" leaves
    // the default in place.
    try {
        defaultt = Integer.parseInt(properties.getProperty(sPropertyName));
    } catch (NullPointerException e) {
        Logger.getLogger(Application.class.getName()).warning(
            MessageFormat.format("No port specified for \"{0}\" using default value {1}", 
                sPropertyName, defaultt)
            );
    } catch (NumberFormatException e) {
        Logger.getLogger(Application.class.getName()).warning(
            MessageFormat.format("Port invalid for \"{0}\" using default value {1}", 
                sPropertyName, defaultt)
            );
    }

    return defaultt;
  }

  /** Parses a property number falling back to default on failure. 
   * @param sKey Property name
   * @param nDefault Default if empty
   * @return The parsed number or the default
   */
  private long propNum(Properties props, String sKey, long nDefault) {
    try {
        // "600" gives 600, while an absent key or "10m" gives nDefault.
        return Long.parseLong(props.getProperty(sKey));
      } catch (NullPointerException | NumberFormatException e) {
        return nDefault;
      }
  }

  /** Creates and assigns a new application properties into the server context
   * @param sc Servlet context to insert the properties into
   * @param sFileName Properties filename (relative path within application)
   * @throws IOException On load failure
   */
  public static void create(ServletContext sc, String sFileName) throws IOException {
    Properties props = new Properties();
    // If the file is not found, getResourceAsStream returns null and load fails with
    // NullPointerException rather than IOException.
    props.load(sc.getResourceAsStream(sFileName));
    // The constructor also replaces the static singleton, so both lookups agree right after this
    // call.
    sc.setAttribute(Application.class.getName(), new Application(props));
  }

  public static Application getSingleton(ServletContext sc) {
    // Returns null for a context where create has not run.
    return (Application)sc.getAttribute(Application.class.getName());
  }

  /** Gets a handle on the singleton.
   * <br><br>Caution:  Prefer using getSingleton(ServletContext)
   * @return The most recently created application
   */
  public static Application getSingleton() {
    return singleton;
  }
}
