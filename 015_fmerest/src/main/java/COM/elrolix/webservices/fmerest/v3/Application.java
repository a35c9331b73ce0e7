package COM.elrolix.webservices.fmerest.v3;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.ConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

/**
 * One instance per servlet context, built by create() and stored as a context attribute; the
 * no-argument getSingleton() reads a static copy of the same reference.
 */
public class Application implements Serializable {
	private static Application singleton;

	// ---- application-wide configurations: do not change
	public final EndpointConfiguration endpoints = new EndpointConfiguration();
	public final ConnectionFactory factory;
	public final String resourcePath, version;
	public final String host;
	public final String securityCluster;
	public final String build, tokenprovider;
	public final boolean enableClientAddr;
	public final Locale locale;
	
	public final MessageLogger messageLogger;

	// ---- mirror of properties file contents
	private final Properties props;

	/**
	 * Returns the value of a specific property drawn from the REST service property file. May be null if there
	 * is no setting associated with the provided name.
	 * 
	 * @param name
	 * @return property value, or null if there is no associated setting
	 */
	public String getProperty(String name) {
		return props.getProperty(name);
	}
	
	/**
	 * <p>
	 * Configures a port to a valid value. This function interprets a null property to mean that a
	 * user did not explicitly specify a port and will set the port to the existing value instead.
	 * Similarly, if the value is invalid this function will leave the port set to its previous value.
	 * </p>
	 * 
	 * @param sPropertyName name of the invoking property (used for logging)
	 * @param properties properties to draw values from
	 * @param defaultt the default value to use if property is unspecified
	 * @return the configured port value as integer
	 */
	private static int configurePort(String sPropertyName, Properties properties, int defaultt) {
		try {
			// Integer.parseInt throws NumberFormatException for both a missing (null) and a
			// non-numeric value, so either way the caller's current port is returned. Any int is
			// accepted as is, for example "0", "-1" or "70000"; no port range check is made here.
			defaultt = Integer.parseInt(properties.getProperty(sPropertyName));
		} catch (NullPointerException exc) {
			Logger.getLogger(Application.class.getName()).warning(
					MessageFormat.format("No port specified for \"{0}\" using default value {1}", sPropertyName, defaultt));
		} catch (NumberFormatException exc) {
			Logger.getLogger(Application.class.getName()).warning(
					MessageFormat.format("Port invalid for \"{0}\" using default value {1}", sPropertyName, defaultt));
		}

		return defaultt;
	}

	/**
	 * Reads a numeric value from a property file. Will return the provided default if the property
	 * is not specified or is not a valid long.
	 * 
	 * @param props source property file
	 * @param sKey property name
	 * @param nDefault default value
	 * @return property as long.
	 */
	private long propNum(Properties props, String sKey, long nDefault) {
		try {
			// Long.parseLong rejects null and non-numeric text with NumberFormatException, so an
			// absent key or a value like "10s" yields nDefault.
			return Long.parseLong(props.getProperty(sKey));
		} catch (NullPointerException npe) {
			return nDefault;
		
		} catch (NumberFormatException nfe) {
			return nDefault;
		}
	}

	/**
	 * Creates a new application model from the provided property file.
	 * 
	 * @param props
	 */
	private Application(Properties props, ServletContext sc) {
		// Assigned first, so the static reference always points to the most recently constructed
		// instance, replacing any earlier one.
		singleton = this;
		
		// store properties for later access
		this.props = props;
		
		// set basic configuration data
		version      = props.getProperty("SERVER_VERSION");
		// These settings are stored as read; a missing key leaves the field null.
		build        = props.getProperty("BUILD_STRING");
		resourcePath = props.getProperty("RESOURCE_PATH");
		host           = props.getProperty("SERVER_NAME");
		securityCluster = props.getProperty(IFMERestV3Constants.kConfSecurityCluster);
		locale         = FMEResourceUtil.getFMELocale(props.getProperty("LOCALE_CONFIG_PATH"));
		tokenprovider    = props.getProperty("TOKEN_PROVIDER");
		// Only "true", in any letter case, enables this; a missing key falls back to "false".
		enableClientAddr = Boolean.parseBoolean(props.getProperty("SECURE_CLIENT_ADDRESS",
																  Boolean.valueOf(false).toString()));

		// manually extract each endpoint port value
		endpoints.core.port                = configurePort("SERVER_PORT", props, endpoints.core.port);
		// Each endpoint keeps the default it was given when the endpoints field was initialised,
		// which happens before this constructor body runs, unless the property holds a parseable
		// integer.
		endpoints.notifier.port            = configurePort("NOTIFIER_REQUEST_PORT", props, endpoints.notifier.port);
		endpoints.relayer.port             = configurePort("RELAYER_REQUEST_PORT", props, endpoints.relayer.port);
		endpoints.scheduler.port           = configurePort("SCHEDULER_PORT", props, endpoints.scheduler.port);
		endpoints.cmp.port                 = configurePort("MOUNT_POINT_REQUEST_PORT", props, endpoints.cmp.port);
		endpoints.configurator.port        = configurePort("CONFIGURATION_REQUEST_PORT", props, endpoints.configurator.port);
		// Unlike the other endpoints, deployment is assigned directly rather than through a port
		// field.
		endpoints.deployment               = configurePort("DEPLOYMENT_PORT", props, endpoints.deployment);
		endpoints.namedconnection.port     = configurePort("NAMED_CONNECTION_REQUEST_PORT", props, endpoints.namedconnection.port);
		
		// create connection factory
		factory    = new ConnectionFactory(propNum(props, "CONNECTION_POOL_EXPIRY", 0), host, securityCluster, resourcePath, locale,
											props.getProperty("FAILOVER_SERVER_NAME"));
		
		// Null if nothing registered a logger under this attribute name before create() ran.
		messageLogger = (MessageLogger) sc.getAttribute(MessageLogger.class.getName());
	}

	/**
	 * Invoked on startup to generate our application model.
	 * 
	 * @param sc
	 * @param path
	 * @throws IOException
	 */
	public static void create(ServletContext sc, String path) throws IOException {
		// create property file
		Properties props = new Properties();

		// If no resource exists at path, the stream is null and Properties.load throws
		// NullPointerException instead of IOException.
		props.load(sc.getResourceAsStream(path));
		
		// create application model
		sc.setAttribute(Application.class.getName(), new Application(props, sc));
	}

	/**
	 * Retrieves the current singleton for this server instance.
	 * 
	 * @param sc
	 */
	public static Application getSingleton(ServletContext sc) {
		// Uses the same class-name key that create() sets; returns null before create() has run
		// for this context.
		return (Application) sc.getAttribute(Application.class.getName());
	}
	
	/**
	 * Retrieves the current singleton for this server instance. Only intended for
	 * non-static methods that could be in classes without available ServletContext.
	 * 
	 */
	public static Application getSingleton() {
		return singleton;
	}

}
