/*
 * Builds the REST application settings from a properties file in the servlet context and keeps the
 * result both as a context attribute and in a static field. create loads the file and constructs
 * the instance. The constructor reads the server identity, locale, token provider and
 * client-address flag, overrides the endpoint ports, and then builds the connection factory from
 * host, resource path, locale, pool expiry and failover name. getSingleton(sc) returns null until
 * create has run for that context.
 */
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

public class Application implements Serializable
{
    public final String version;
    public final String build;
    public final String resourcePath;
    public final String host;
    public final String tokenprovider;
    public final boolean enableClientAddr;
    public final Locale locale;
    public final EndpointConfiguration endpoints = new EndpointConfiguration();
    public final ConnectionFactory factory;

    /**
     * Set by every constructor call, so the no-argument getSingleton returns whichever instance
     * was built last, even one built outside create.
     */
    private static Application singleton;

    public Application (Properties properties)
    {
        singleton = this;
        version = properties.getProperty("SERVER_VERSION");
        build = properties.getProperty("BUILD_STRING");
        resourcePath = properties.getProperty("RESOURCE_PATH");
        host = properties.getProperty("SERVER_NAME");
        locale =  FMEResourceUtil.getFMELocale(properties.getProperty("LOCALE_CONFIG_PATH"));
        tokenprovider =  properties.getProperty("TOKEN_PROVIDER");
        // If secure client address is not specified in fmerest.properties we should not use it
        enableClientAddr = Boolean.parseBoolean(
            properties.getProperty("SECURE_CLIENT_ADDRESS", Boolean.FALSE.toString() ) );

        // Each current port value is passed in as the fallback, so a missing or unparsable
        // property keeps the EndpointConfiguration default.
        endpoints.core.port         = configurePort ("SERVER_PORT", properties, endpoints.core.port);
        endpoints.notifier.port     = configurePort ("NOTIFIER_REQUEST_PORT", properties, endpoints.notifier.port);
        endpoints.relayer.port      = configurePort ("RELAYER_REQUEST_PORT", properties, endpoints.relayer.port);
        endpoints.scheduler.port    = configurePort ("SCHEDULER_PORT", properties, endpoints.scheduler.port);
        endpoints.cmp.port          = configurePort ("MOUNT_POINT_REQUEST_PORT", properties, endpoints.cmp.port);

        endpoints.configurator.port        = configurePort ("CONFIGURATION_REQUEST_PORT", properties, endpoints.configurator.port);
        // deployment is held as a bare int rather than as an object with a port field.
        endpoints.deployment = configurePort ("DEPLOYMENT_PORT", properties, endpoints.deployment);

        // Pool expiry falls back to 0 when the property is absent or not a number, and
        // FAILOVER_SERVER_NAME is null when absent.
        this.factory = new ConnectionFactory(
                propNum(properties, "CONNECTION_POOL_EXPIRY", 0),
                this.host,
                this.resourcePath,
                this.locale,
                properties.getProperty("FAILOVER_SERVER_NAME")
        );
    }

    /**
     * Returns the parsed property, or logs a warning and returns defaultt when the property is
     * missing or cannot be parsed. For example, "8080" gives 8080, while "abc" with a default of
     * 80 gives 80.
     */
    private static int configurePort (String sPropertyName, Properties properties, int defaultt)
    {
        try {
            defaultt = Integer.parseInt(properties.getProperty(sPropertyName));
        } catch ( NullPointerException ex ) {
            Logger.getLogger(Application.class.getName()).warning(
                MessageFormat.format("No port specified for \"{0}\" using default value {1}", sPropertyName, defaultt));
        } catch ( NumberFormatException ex ) {
            Logger.getLogger(Application.class.getName()).warning(
                MessageFormat.format("Port invalid for \"{0}\" using default value {1}", sPropertyName, defaultt));
        }
        return defaultt;
    }


    private long propNum (Properties properties, String sKey, long nDefault)
    {
        try {
            return Long.parseLong(properties.getProperty(sKey));
        } catch ( NullPointerException ex ) {
            return nDefault;
        } catch ( NumberFormatException ex ) {
            return nDefault;
        }
    }

    public static void create (ServletContext sc, String sFileName) throws IOException
    {
        Properties properties = new Properties();
        // A file not found in the context yields a null stream, which Properties.load rejects with
        // an exception before any instance is made.
        properties.load(sc.getResourceAsStream(sFileName));
        sc.setAttribute(Application.class.getName(), new Application(properties));
    }

    public static Application getSingleton (ServletContext sc)
    {
        return (Application)sc.getAttribute(Application.class.getName());
    }

    public static Application getSingleton ()
    {
        return singleton;
    }
}
