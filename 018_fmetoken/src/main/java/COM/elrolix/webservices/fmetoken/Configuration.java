package COM.elrolix.webservices.fmetoken;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.servlet.ServletContext;

/**
 * This class stores the configuration for the token Service
 * This includes the file containing various properties 
 * required to intialize the service 
 *
 */
public class Configuration implements Serializable
{

	/**
	 * Configuration file containing intialization properties
	 */
	public final Properties propertiesFile_ = new Properties();
	
	/**
	 * This stores the fully qualified host name
	 * of a FME Server. This is the server on which  
	 * the session is established for this service
	 */
	public final String serverName_;
	
	/**
	 * This is the port number to which the session connection 
	 * will be made
	 */
	public final int serverPort_;
	
	/**
	 * This is the configured failover server name
	 * Failover servers are used when the server is unavailable.
	 */
	public final String failoverServerNames_;
	
	/**
	 * This object takes in the messages for the log files
	 */
	public final MessageLogger messageLogger_;
	
	/**
	 * This stores the FME Server paths which are configured to this
	 * service
	 */
	public final String resourcePath_;	
	
	/**
	 * Stores the minimum expiration timeout (in seconds)
	 * of any generated token
	 */
	public final long minExpTimeOut_;
	
	/**
	 * Stores the maximum expiration timeout (in seconds)
	 * of any generated token
	 */	
	public final long maxExpTimeOut_;
	
	/**
	 * Stores the token refresh interval (in day)
	 * The token will be refreshed if it is existing and 
	 * its refresh time exceeds this interval. 
	 * The default interval is 30 days if it is not 
	 * defined in property file.
	 */		
	public final long tokenRefreshInterval_;
		
	/**
	 * Indicate whether the generated token can be only used
	 * on the client address where the request is originated from
	 * The default value of this flag is false
	 */		
	public final boolean useClientAddress_;

	/**
	 * This stores various helper objects, such as message logger  
	 */
	public final WebServiceResourceHelper resourceHelper_;


    /**
     * This constructor carries out all the necessary
     * initialization for the service.
     */
    public Configuration(InputStream is) 
			throws IOException, FMEWebServiceException
    {
            // Read the file that contains the service configuration
            // parameters 
            propertiesFile_.load(is);
            
			// Load up the settings supported by this web service 
			// from the properties file
			serverName_ =  propertiesFile_.getProperty("SERVER_NAME");
			// Integer.parseInt throws NumberFormatException when SERVER_PORT is missing or not a
			// number, so construction then fails with an unchecked exception.
			serverPort_ =  Integer.parseInt(propertiesFile_.getProperty("SERVER_PORT"));
			resourcePath_ =  propertiesFile_.getProperty("RESOURCE_PATH");
			// MIN_EXPIRATION and MAX_EXPIRATION have no default, so both keys are required. Both
			// are in seconds and are compared with the request expiration after unit conversion.
			minExpTimeOut_ = Long.valueOf(propertiesFile_.getProperty("MIN_EXPIRATION"));
			maxExpTimeOut_ = Long.valueOf(propertiesFile_.getProperty("MAX_EXPIRATION")); 						
			// The default of 30 is compared with whole elapsed days, so a token is refreshed only
			// after more than 30 full days.
			tokenRefreshInterval_ = Long.valueOf(propertiesFile_.getProperty("TOKEN_REFRESH_INTERVAL", "30"));
			// Any value other than "true" (case ignored) leaves tokens unbound to the client
			// address.
			useClientAddress_ = Boolean.parseBoolean(propertiesFile_.getProperty("SECURE_CLIENT_ADDRESS", "false"));
			// This may be null. connectServer then omits the failover directive.
			failoverServerNames_ = propertiesFile_.getProperty("FAILOVER_SERVER_NAME");				

			// The helper reads the loaded properties, so it must be built after load. The logger
			// is only taken once init() has run.
			resourceHelper_ = new WebServiceResourceHelper(
						propertiesFile_, "fmetoken", IFMETokenConstants.kServiceDescriptor);
			resourceHelper_.init();   
			messageLogger_ = resourceHelper_.getMessageLogger();
	}

    /**
     * This returns null unless an instance is stored in the context under this class's name. Every
     * servlet uses the result directly, so it must be stored before requests arrive.
     */
    public static Configuration getSingleton(ServletContext sc)
    {
        return (Configuration) sc.getAttribute(Configuration.class.getName());
    }
}
