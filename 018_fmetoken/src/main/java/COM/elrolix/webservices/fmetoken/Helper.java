/*
 * Shared utilities for the token servlets: blank-input checks, converting a token lifetime to
 * seconds, writing a token or an error to the HTTP response, and opening an FME Server session
 * from a Configuration. The send methods pick the reply form from requestInfo.responseFormat_.
 * "raw" gives a plain-text body. Any other format is built through ServiceRequestHelper and the
 * RestResponse elements.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.RestResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 
 * This is the helper class that contains various util function
 * 
 *  
 */
public class Helper
{
	// Hash the input string with SHA-1 and return it as hex
    static String hashString( String input )
    {
    		// DigestUtils.shaHex gives the SHA-1 digest as 40 lowercase hex characters.
    		return DigestUtils.shaHex(input);
    }


	/**
     * Return true if the string is null or blank 
	 * @param input string as a null or a character stream
     **/
    static boolean isEmpty(String input)
    {
    	   // Trimming first means a whitespace-only value such as "  " counts as empty, just like
    	   // null or "".
    	   return (input == null || input.trim().length() <= 0);
    }

    /**
     * The unit match is exact and case-sensitive, and any unknown unit falls through to seconds.
     * For example, 2 with "hour" gives 7200, 2 with "Hour" gives 2. expTimeUnit must be non-null;
     * RequestParameter defaults it to "second".
     */
    static long convertExpToSecond(long expTimeOut, String expTimeUnit)
    {
    	   long expiration;
    	   
		   // convert expiration time into seconds based on the time unit
	       if (expTimeUnit.equals( IFMETokenConstants.kDay))
	       {
				 // second per day
	    	   expiration = expTimeOut*86400;
		   }
	       else if (expTimeUnit.equals( IFMETokenConstants.kHour))
	       {
	   			// seconds per hour
		    	expiration = expTimeOut*3600;
	   	   }
	       else if (expTimeUnit.equals( IFMETokenConstants.kMinute))
	       {
	   			// second in minute 
		    	expiration = expTimeOut*60;
	   	   }
	       else
	       {
	    	   // in the unit of second
			   expiration = expTimeOut;	    	   
	       }	
	   
	       return expiration;
    }
    
	/**
	 * Builds a structured reply with three elements: the token string, its expiration date and its
	 * bound client address. The address may be empty when the token is not bound to one.
	 */
	static IServiceResponse convertTokenToResponse( IFMEUserToken token, String responseFormat)
			throws FMEWebServiceException
	{
		try
		{
			IServiceResponse serviceResponse = ServiceRequestHelper.createServiceResponse( responseFormat, "serviceResponse" );                        
				
			RestResponse response = new RestResponse();
	        
			// export the token string
			RestResponseElement tokenElement = new RestResponseElement( IFMETokenConstants.kElementToken );
			tokenElement.setValue( token.getToken() );
			response.addElement(tokenElement);
			
			// export the expiration date
			RestResponseElement dateElement = new RestResponseElement( IFMETokenConstants.kElementExpDate );
			// A new SimpleDateFormat is made on each call because the class is not thread-safe.
			// Formatting uses the JVM's default time zone.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String expDate = formater.format(token.getExpirationDate());
			dateElement.setValue( expDate );
			response.addElement(dateElement);

			// export the client IP address
			RestResponseElement addrElement = new RestResponseElement( IFMETokenConstants.kElementClientAddress );
			addrElement.setValue( token.getClientAddress());
			response.addElement(addrElement);

			// write the elements into the service response 				    
			response.serialize(serviceResponse);

			return serviceResponse;
		}
		catch ( ServiceResponseException e )
		{
			// Wrapping the marshaling failure lets callers handle a single exception type,
			// FMEWebServiceException.
			throw new FMEWebServiceException ( e );
		}
	}

    /**
     * Builds a statusInfo node with status "failure" and the localized message, then lets the
     * exception set its status on the response.
     */
    static IServiceResponse convertErrorToResponse( FMEWebServiceException e, String responseFormat ) 
    {
        IServiceResponse response = null;
        try
        {
            response = ServiceRequestHelper.createServiceResponse( responseFormat, "serviceResponse" );
            response.addNode( "statusInfo", null );
            response.addChild( "statusInfo", "status", "failure" );
            response.addChild( "statusInfo", "message", e.getLocalizedMessage() );
            e.setStatus(response);
        }
        catch ( ServiceResponseException ex )
        {
            // If the response cannot be built, the caller receives null rather than an exception.
            response = null;
        }
        return response;
    }


    /**
     * For "raw", writes the message as UTF-8 plain text. Other formats go through
     * convertErrorToResponse. IOException is rethrown as ServletException to fit the servlet
     * signature.
     */
    static void sendException( ServiceRequestHelper.RequestInfo requestInfo, HttpServletResponse resp, FMEWebServiceException e )
            throws javax.servlet.ServletException
    {
    	try
    	{
        	if ( requestInfo.responseFormat_.equals("raw") )
        	{
            	resp.setContentType( "text/plain" ); 
        		resp.setCharacterEncoding( "UTF-8" );
                // The status is set before getWriter and write, since writing the body can commit
                // the response and freeze its status.
                e.setStatus( resp );
            	PrintWriter writer = resp.getWriter();
            	writer.write( e.getLocalizedMessage() );
        	}
        	else
        	{
        		IServiceResponse serviceResponse = convertErrorToResponse( e, requestInfo.responseFormat_ );
        		serviceResponse.send(resp);
        	}
    	}
    	catch ( IOException ex )
    	{
    		throw new ServletException( ex );
    	}
    }

	/**
	 * For "raw", the body is only the token string with status 200. Structured formats also carry
	 * the expiration date and client address.
	 */
	static void sendToken( ServiceRequestHelper.RequestInfo requestInfo, HttpServletResponse resp, IFMEUserToken token )
        	throws IOException, FMEWebServiceException
    {
        	String respText = token.getToken();

        	if ( requestInfo.responseFormat_.equals("raw") ) 
        	{
        		// Set response headers to the returning object type and status
        		resp.setContentType( "text/plain" ); 
        		resp.setCharacterEncoding( "UTF-8" );
        		resp.setStatus( HttpServletResponse.SC_OK );
        		// Send the text we generated above
        		PrintWriter writer = resp.getWriter();            
        		writer.print( respText);
        	}
        	else
        	{
        		IServiceResponse serviceResponse = convertTokenToResponse( token, requestInfo.responseFormat_ );
        		serviceResponse.send(resp);
        	}
    }

    /**
     * Connects to server using provided base server session and credential.
     */
    public static void connectServer(IFMEServerSession session,
    		Configuration configuration, Credential credential) throws FMEServerException
    {
    	// The credential builds the connection info for the configured host and port.
    	IFMEServerConnectionInfo connectionInfo = credential.createConnectionInfo( 
        		session, configuration.serverName_, configuration.serverPort_ );
                                   
    	Map<String,String> initDirectives = new HashMap<String,String>();
    	initDirectives.put("RESOURCE_PATHS",
    			configuration.resourcePath_);
    	initDirectives.put("CLIENT_LOCALE",
    			configuration.resourceHelper_.getLocale().toString());
    	// The failover directive is sent only when a non-empty value is configured.
    	if (configuration.failoverServerNames_ != null && 
    			!configuration.failoverServerNames_.equals(""))
    	{
    		initDirectives.put("FAILOVER_SERVER_NAME",
    			configuration.failoverServerNames_);
    	}
    	// init opens and authenticates the session. A failure surfaces as FMEServerException:
    	// GenerateTokenServlet wraps it, and SingleSignOnTokenServlet treats it as a rejected
    	// login.
    	session.init(connectionInfo, initDirectives);
    }    
}
