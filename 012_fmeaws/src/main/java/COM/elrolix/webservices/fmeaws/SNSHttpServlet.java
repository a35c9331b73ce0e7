/*
 * Receives Amazon SNS HTTP POSTs and picks a message class from the x-amz-sns-message-type header.
 * It parses and signature-checks the body, then lets the message act through the callbacks this
 * servlet implements. init loads the properties file named by the propertiesFile init parameter,
 * then sets up the logger and an FME Server session pool, which relay uses to forward
 * notifications. destroy stops the pool's clean-up thread, and GET requests only forward to the
 * index page.
 */
package COM.elrolix.webservices.fmeaws;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.relay.IFMERelay;
import COM.elrolix.fmeserver.api.relay.IFMERelayManager;
import COM.elrolix.utility.IUtilityConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Scanner;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SNSHttpServlet extends HttpServlet implements IFMEAmazonSNSConstants, IUtilityConstants, MessageCallback {

	/**
	 * Key for the security FME Server cluster in the properties file
	 */
	private static final String kServerParm_SecurityCluster_ = "SECURITY_FME_SERVER_CLUSTER";
	
	/**
	 * instance of message logger
	 */
	private MessageLogger messageLogger_;

	/**
	 * properties file
	 */
	private Properties propertiesFile_ = new Properties();

	/**
	 * Instance of session connection pool
	 */
	private FMEServerSessionConnectionPool pool_ = null;

	/**
	 * Connection info 
	 */
	private IFMEServerConnectionInfo connectionInfo_ = null;

	/**
	 * Map of connection directive parameters
	 */
	private Map<String, String> directives_ = new HashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init( config );
		//Load initial configuration file
		String propFilePath = config.getInitParameter( "propertiesFile" );
		ServletContext context = getServletContext();
		// If loading throws IOException, init returns before the logger and the pool are created,
		// which is why destroy checks both for null.
		try {
			InputStream inputStream = context.getResourceAsStream( propFilePath );
			propertiesFile_.load( inputStream );
		} catch( IOException ioe ) { //If file not found don't initialize anything.
			return;
		}

		//Initialize resources
		initResources( propertiesFile_ );

		//Initialize a connection pool
		initConnectionPool();

	}

	/**
	 * Serve index page
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		request.getRequestDispatcher( "/index.html" ).forward( request, response );
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Message msg;
		String messageType = request.getHeader( "x-amz-sns-message-type" );
		String subscriptionArn = request.getHeader( "x-amz-sns-subscription-arn" );
		// A notification is handled only when the subscription ARN header is present, because that
		// ARN is relayed onward; a confirmation needs no ARN. Any other type, or a notification
		// without the header, returns without reading the body.
		if( "Notification".equals( messageType ) && subscriptionArn != null ) {
			msg = new NotificationMessage( this, subscriptionArn );
		} else if( "SubscriptionConfirmation".equals( messageType ) ) {
			msg = new SubscriptionConfirmationMessage( this );
		} else {
		    // Unsupported message
		    return;
		}
		// The body must be parsed before isMessageValid, since the signature is checked over the
		// parsed fields. When validation fails, isMessageValid calls onMessageInvalid, which
		// throws, so processMessage runs only for verified messages.
		String requestBodyJSON = getBodyAsString( request );		
		msg.readMessageFromJson( requestBodyJSON );
		if( msg.isMessageValid() ) {
			//Handle message and push to FME Server
			msg.processMessage();
		}
	}

	/* (non-Javadoc)
     * @see COM.elrolix.webservices.fmeaws.MessageCallback#onMessageInvalid()
     */
    @Override
    public void onMessageInvalid() {
        messageLogger_.error( 417006, new Object[]{} );
        // Throwing here ends the request from inside Message.isMessageValid; the SecurityException
        // propagates out of doPost instead of letting it return normally.
        throw new SecurityException(  );
    }
    
	@Override
	public void relay(Map<String, String> message) {
		IFMEServerSession serverSession = null;
		try {
			// A session is borrowed per relay using the connectionInfo_ and directives_ built in
			// initConnectionPool. The finally block returns it to the pool even when creating or
			// sending the relay fails.
			serverSession = pool_.checkOut( connectionInfo_, directives_ );
			IFMERelayManager relayManager = serverSession.getRelayManager();
			IFMERelay relay = relayManager.createRelay( "sns", message );
			relayManager.relayMessage( relay );
		} catch( FMEServerException e ) {
            // The exception is logged and not rethrown, so doPost completes normally even when the
            // relay was not delivered.
            messageLogger_.error( 417007, new Object[]{e} );
		} finally {
			if( serverSession != null ) {
				pool_.checkIn( serverSession );
			}
		}
	}
	
	/* (non-Javadoc)
     * @see COM.elrolix.webservices.fmeaws.MessageCallback#notifySubscriptionStatus(int, java.lang.String, java.lang.String)
     */
    @Override
    public void notifySubscriptionStatus(int code, String topic, String url) {
        // HTTP 200 from the confirmation request is logged as success with the topic; any other
        // code is logged as an error with the topic, the code and the URL.
        if( code == HttpURLConnection.HTTP_OK ) {
            messageLogger_.inform( 417002, new Object[]{ topic } );
            } else {
                messageLogger_.error( 417005, new Object[]{ topic, code, url } );
            }
    }

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	@Override
	public void destroy() {
	    // These checks cover the case where init returned early and these fields were never set.
	    if( messageLogger_ != null ) {
	        messageLogger_.inform( 417003, new Object[]{} );
	        messageLogger_.warn( 417004, new Object[]{} );
	    }
	    if( pool_ != null ) {
		    pool_.stopCleanUpThread();
	    }
		super.destroy();
	}

	///////////////////////////////////////////////
	//               Helpers
	///////////////////////////////////////////////

	/**
	 * Initialize resources specified in the properties file.
	 * 
	 * @param propertiesFile
	 * 		configuration file with properties.
	 */
	private void initResources(Properties propertiesFile) {
		try {
			String resourcePath = propertiesFile.getProperty( "RESOURCE_PATH" );
			String resBundleName = propertiesFile.getProperty( "RESOURCE_BUNDLE" );
			Locale locale = FMEResourceUtil.getFMELocale( propertiesFile.getProperty( "LOCALE_CONFIG_PATH" ) );
			String logfile = propertiesFile.getProperty( "LOG_FILE_NAME" );
			String logConfigPath = propertiesFile.getProperty( "LOG_CONFIG_PATH" );
			messageLogger_ = new MessageLogger( resourcePath, resBundleName, locale, logConfigPath );
			messageLogger_.init( logfile );
			messageLogger_.inform( 417000, new Object[]{} );
		} catch( MissingResourceException e ) {
			System.err.println( e.getLocalizedMessage() );
			 // Exit 
			return;
		}
		messageLogger_.inform( 417000, new Object[]{} );
	}

	/**
	 * Initialize connection pool and a session
	 */
	private void initConnectionPool() {
		messageLogger_.inform( 417001, new Object[]{} );
		// CONNECTION_POOL_EXPIRY and RELAYER_REQUEST_PORT have no defaults, so a missing or
		// non-numeric value makes Integer.parseInt throw NumberFormatException. SERVER_NAME falls
		// back to localhost.
		int expiry = Integer.parseInt( propertiesFile_.getProperty( "CONNECTION_POOL_EXPIRY" ) );
		pool_ = new FMEServerSessionConnectionPool( expiry, messageLogger_ );
		String host = propertiesFile_.getProperty( "SERVER_NAME", "localhost" );
		int port = Integer.parseInt( propertiesFile_.getProperty( "RELAYER_REQUEST_PORT" ) );
		String securityCluster = propertiesFile_.getProperty( kServerParm_SecurityCluster_ );
		// directives_ is the same map that relay later passes to pool_.checkOut.
		connectionInfo_ = FMEServerInternalSessionManager.getInternalInfo( host, port, securityCluster, directives_ );
	}

	/**
	 * Convert message to string
	 * 
	 * @param request
	 * 		HTTP request from Amazon SNS
	 * @return
	 * 		returns message as string
	 * @throws IOException
	 */
	private String getBodyAsString(HttpServletRequest request) throws IOException{
		// The body is read as UTF-8 line by line, and the lines are appended with no separator, so
		// line breaks in the body are dropped before JSON parsing.
		Scanner scan = new Scanner(request.getInputStream(), "UTF-8");
		StringBuilder builder = new StringBuilder();
		while( scan.hasNextLine() ) {       		
			builder.append( scan.nextLine() );
		}    		
		return builder.toString();
	}
	
}
