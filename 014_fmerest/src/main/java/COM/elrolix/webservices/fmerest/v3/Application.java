/*
 * Loads the REST service's configuration from a properties resource and holds the values read from
 * it, along with the connection factory, message logger and two health checks built from them.
 * create reads the properties through the servlet context, constructs the instance and stores it
 * as a context attribute under this class's name. The constructor also records it in a static
 * field, so callers can reach it with or without a context. Port values start from
 * EndpointConfiguration's defaults and are replaced only when the matching property parses as an
 * integer.
 */
package COM.elrolix.webservices.fmerest.v3;

import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.ConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.impl.EndpointConfiguration;
import COM.elrolix.webservices.fmerest.v3.resources.healthcheck.HealthCheck;
import COM.elrolix.webservices.fmerest.v3.resources.healthcheck.beans.HealthInfo;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Binds application resources into context
 */
public class Application
	implements Serializable
{
	/**
	 * Set by the constructor, so it refers to the most recently built instance; null until create
	 * has run.
	 */
	private static Application singleton;
	
	public final String       host;
	public final String       version;
	public final String       build;
	public final String       tokenprovider;
	public final boolean        enableClientAddr;
	/**
	 * Starts with the default ports; the constructor overwrites each one whose property parses as
	 * an integer.
	 */
	public final EndpointConfiguration endpoints = new EndpointConfiguration();
	public final ConnectionFactory factory;
	public final MessageLogger messageLogger;
	public final int          longPollInterval;
	private final Properties props;
	/**
	 * Readiness and liveness are answered by separate HealthCheck instances that share the message
	 * logger; getHealthInfo picks one by type.
	 */
	private HealthCheck readinessHealthCheck_;
	private HealthCheck livenessHealthCheck_;
	
	private Application( Properties props, ServletContext sc )
	{
		// The static reference is taken first, before any of the fields below are filled.
		singleton = this;
		this.props = props;
		
		this.version = props.getProperty( "SERVER_VERSION" );
		this.build   = props.getProperty( "BUILD_STRING"   );
		final String      resourcePath = props.getProperty( "RESOURCE_PATH");
		this.host                      = props.getProperty( "SERVER_NAME" );
		final String securityCluster   = props.getProperty(IFMERestV3Constants.kConfSecurityCluster);
		final Locale             locale= FMEResourceUtil.getFMELocale(props.getProperty( "LOCALE_CONFIG_PATH" ));
		this.tokenprovider             = props.getProperty( "TOKEN_PROVIDER" );
		// parseBoolean yields true only for "true" in any letter case; an absent property or any
		// other text gives false.
		this.enableClientAddr          = Boolean.parseBoolean( props.getProperty( "SECURE_CLIENT_ADDRESS", Boolean.valueOf( false ).toString() ) );
		
		// Each call falls back to the field's current value, so a missing or non-numeric property
		// keeps EndpointConfiguration's default port.
		this.endpoints.core.port          = configurePort( "SERVER_PORT",                  props, this.endpoints.core.port);
		this.endpoints.notifier.port      = configurePort( "NOTIFIER_REQUEST_PORT",        props, this.endpoints.notifier.port);
		this.endpoints.relayer.port       = configurePort( "RELAYER_REQUEST_PORT",         props, this.endpoints.relayer.port);
		this.endpoints.scheduler.port     = configurePort( "SCHEDULER_PORT",               props, this.endpoints.scheduler.port);
		this.endpoints.cmp.port           = configurePort( "MOUNT_POINT_REQUEST_PORT",     props, this.endpoints.cmp.port);
		this.endpoints.configurator.port  = configurePort( "CONFIGURATION_REQUEST_PORT",   props, this.endpoints.configurator.port);
		// deployment is assigned as a whole field, not through a port member like the other
		// endpoints.
		this.endpoints.deployment         = configurePort( "DEPLOYMENT_PORT",              props, this.endpoints.deployment);
		this.endpoints.namedconnection.port=configurePort( "NAMED_CONNECTION_REQUEST_PORT",props, this.endpoints.namedconnection.port);
                // NumberUtils.toInt returns 45 when the property is absent or not an integer, e.g.
                // "abc" gives 45 and "30" gives 30.
                this.longPollInterval = NumberUtils.toInt(props.getProperty( "LONG_POLL_INTERVAL"), 45);
		
		// Pool expiry falls back to 0 through propNum; the port pool string is passed as read and
		// may be null.
		factory = new ConnectionFactory( propNum(props,"CONNECTION_POOL_EXPIRY",0L), this.host, securityCluster, resourcePath, locale, props.getProperty( "FME_SERVER_PORT_POOL" ) );
		// If nothing is stored on the context under MessageLogger's class name, this is null and
		// both health checks receive null.
		messageLogger = (MessageLogger)sc.getAttribute( MessageLogger.class.getName() );
		
		readinessHealthCheck_ = new HealthCheck(messageLogger);
		livenessHealthCheck_ = new HealthCheck(messageLogger);
	}
	
	public String getProperty(String name) {
		return props.getProperty(name);
	}
	
	public Properties getProperties() {
		return props;
	}
	
	/**
	 * READY uses the readiness check; every other type, null included, falls through to the
	 * liveness check.
	 */
	public HealthInfo getHealthInfo(IFMEHealthInfo.Type healthCheckType) {
		if (healthCheckType == IFMEHealthInfo.Type.READY) {
			return readinessHealthCheck_.getHealthInfo(healthCheckType);
		}
		return livenessHealthCheck_.getHealthInfo(healthCheckType);
	}
	
	/**
	 * Returns the parsed property or the default, logging a warning that names the property and
	 * the default when parsing fails; e.g. SERVER_PORT set to "80a" keeps the default.
	 */
	private static int configurePort( final String sPropertyName, final Properties properties, final int defaultt )
	{
		int nInt = defaultt; try
		{
			nInt = Integer.parseInt( properties.getProperty( sPropertyName ) );
		}
		catch( final NullPointerException e )
		{
			Logger.getLogger( Application.class.getName() ).warning( MessageFormat.format( "No port specified for \"{0}\" using default value {1}", sPropertyName, Integer.valueOf( nInt ) ) );
		}
		catch( final NumberFormatException e )
		{
			Logger.getLogger( Application.class.getName() ).warning( MessageFormat.format( "Port invalid for \"{0}\" using default value {1}", sPropertyName, Integer.valueOf( nInt ) ) );
		} return nInt;
	}
	
	/**
	 * Works like configurePort but for longs and without logging: a missing or malformed value
	 * quietly yields nDefault.
	 */
	private long propNum( final Properties props, final String sKey, final long nDefault )
	{
		long nLong = nDefault; try { nLong = Long.parseLong( props.getProperty(sKey) ); } catch (NullPointerException | NumberFormatException e) { } return nLong;
	}
	
	/**
	 * Loads the named resource of the web application into a fresh Properties and publishes the
	 * new instance as a context attribute; an IOException from loading reaches the caller.
	 */
	public static void create( final ServletContext sc, final String sFileName ) throws IOException
	{
		final Properties props = new Properties(); props.load( sc.getResourceAsStream( sFileName ) );
		sc.setAttribute( Application.class.getName(), new Application( props, sc ) );
	}
	
	/**
	 * Returns what create stored on this context, or null if create has not run for it; the
	 * no-argument overload returns the static reference instead.
	 */
	public static Application getSingleton( final ServletContext sc )
	{
		return( Application )sc.getAttribute( Application.class.getName() );
	}
	
	public static Application getSingleton() {
		return singleton;
	}
}
