package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * This is the ServletClass that listens for web requests 
 * and has the responsibility of generating the tokens with 
 * the client's parameter
 *  
 */
public class GenerateTokenServlet extends HttpServlet implements IFMEDownloadServiceConstants, IFMETokenConstants
{

	private static final long serialVersionUID = -7718730904712040273L;

	private static final SecureRandom tokenRandom_ = new SecureRandom();

	// Produces a hex string of 20 random bytes for use as a token value
	private static String newTokenValue()
	{
		// 20 bytes encode to a 40-character lowercase hex string.
		byte[] bytes = new byte[20];
		tokenRandom_.nextBytes(bytes);
		return new String(Hex.encodeHex(bytes));
	}

	/**
	 * Authenticates the user and replies with a generated token or an error.
	 */   
	@Override
	public void doGet( HttpServletRequest req, HttpServletResponse resp )
            throws ServletException, IOException
	{
		// Get the configuration object for this request 
		// used for all the objects initialized for this 
		// Servlet instance
		Configuration configuration = Configuration.getSingleton(getServletContext());		
		// The request is logged before the parameters are checked, so rejected requests are logged
		// too.
		configuration.messageLogger_.inform( kResRequestReceived, new Object[] {req.getRemoteAddr()});       

		RequestParameter requestParams = new RequestParameter( req );

		ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest( req );

		IFMEServerSession session = null;
		// Connect to server
		try
		{
			// There is no username and password
			if( Helper.isEmpty(requestParams.userID) || Helper.isEmpty(requestParams.password))
				throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, 
					configuration.resourceHelper_.getResourceBundle().getMessage( kResMissingUserPwd, new Object[0] ));

			// The inner catch turns server errors into FMEWebServiceException, so the outer catch
			// writes a single error reply for both kinds.
			try
			{		
				// The session is assigned inside the try, so finally disconnects only a session
				// that was actually created.
				session = FMEServer.createServerSession();
				Credential credential = new BasicCredential( requestParams.userID, requestParams.password );
				Helper.connectServer(session, configuration, credential);
				// The typed user name is replaced by the server identity's ID. All token lookups
				// and stores below use this ID.
				requestParams.userID = session.getIdentity().getID();
				

				// Get sesison and the security manager
				IFMESecurityManager secManager = session.getSecurityManager();

				String clientAddress;
				// The token is bound to the client address only when configured to do so
				if(configuration.useClientAddress_)
				{
					clientAddress = FMEDownloadServiceUtility.suppressLocalhostClientAddr( req.getRemoteAddr() );    
				}
				else
				{
					// An empty address means the new token is not bound to any client.
					clientAddress = "";
				}
				IFMEUserToken token = generateToken(secManager, requestParams, clientAddress);

				// Display the token on the screen
				if (token == null)
					throw new FMEWebServiceException( configuration.resourceHelper_.getResourceBundle().getMessage(kResFailGenerateToken, new Object[0] ));

				Helper.sendToken(requestInfo, resp, token);   

			}
			catch ( FMEServerException e )
			{
				throw new FMEWebServiceException( e );
			}
		}
		catch ( FMEWebServiceException e )
		{			
			// The error is written to the response and not rethrown. The HTTP status comes from
			// the exception.
			Helper.sendException( requestInfo, resp, e);
		}
		finally
		{
			// Disconnect failures are ignored so they cannot disturb a reply that was already
			// written.
			if ( session != null )
			{
				// disconnect from the FME Server
				try
				{
					session.disconnect();
				}
				catch ( FMEServerException e )
				{
				}
			}
		}
	}

	/**
	 * Logs the redirect and handles the request as a GET.
	 */

	@Override
	public void doPost( final HttpServletRequest req, 
			final HttpServletResponse resp )
            throws ServletException, IOException
	{
		Configuration configuration = Configuration.getSingleton(getServletContext());		
		configuration.messageLogger_.warn( kResPostRedirect, new Object[] {} );
		// POST is served exactly like GET, with the same parameters.
		doGet( req, resp );
	}

	/**************************** private functions **************************************/
	/*
	 * request: RequestParameter object
	 * 
	 * Generates a token for the user, or reuses and extends the existing one,
	 * with the token value being a hex string of random bytes
	 * 
	 */
	private IFMEUserToken generateToken( IFMESecurityManager secManager, 
			RequestParameter requestParams, String clientAddress ) 
					throws FMEWebServiceException
	{
		Configuration configuration = Configuration.getSingleton(getServletContext());		
		// expiration time
		long expiration = 0;

		// When no expiration is given, the configured minimum is used as is. The time unit is then
		// ignored.
		if (Helper.isEmpty(requestParams.expTimeOut))
		{
			// Take the default min expiratio time from configuration
			expiration = configuration.minExpTimeOut_;
		}
		else // expiration timeout is defined
		{
			try
			{
				// Example: expiration=2 with timeunit=hour gives 7200 seconds, which is then
				// clamped to the configured range.
				expiration = Long.valueOf(requestParams.expTimeOut);
			}
			catch(NumberFormatException e)
			{
				throw new FMEWebServiceException (FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
						configuration.resourceHelper_.getResourceBundle().getMessage(kResInvalidExpirationFormat, new Object[0] ));    			
			}

			// conver the expiration time into seconds
			expiration = Helper.convertExpToSecond(expiration, requestParams.expTimeUnit);

			// If the expiration time exceeds the max expiration time of configuration
			// the expiration time is set to the max value
			// If the expiration time is less than min expiration time of configuration
			// the expiration time is set to the min value 			 
			if (expiration > configuration.maxExpTimeOut_)
			{
				// Example: with a maximum of 86400, a request for 3 days (259200 seconds) yields
				// 86400.
				expiration = configuration.maxExpTimeOut_;
			}
			else if(expiration < configuration.minExpTimeOut_)
			{
				expiration = configuration.minExpTimeOut_;
			}			
		}

		try
		{
			// generate a random token string			
			String newTokenStr = newTokenValue();
			IFMEUserToken retToken;
			
			// Add or update the token in the existing token table based on 
			// the token existence and the expiration
			if ( secManager.userTokenExists(requestParams.userID)) 
			{
				// Update the existing token
				IFMEUserToken oldToken = secManager.getUserToken(requestParams.userID);

				// The manager reported the token as existing but returned none. This is reported
				// as an error rather than creating a new token.
				if ( oldToken == null )
				{
					// Token does not exist
					throw new FMEWebServiceException( configuration.resourceHelper_.getResourceBundle().getMessage(kResExistingTokenNull, new Object[0] ));
				}
				
				// get last token generated date
				Date lastTokenDate = oldToken.getLastTokenDate();
				
				// get token expiration date
				Date oldExpDate = oldToken.getExpirationDate();				
				Date now = new Date();
				// Days are truncated. 30 days and 23 hours count as 30, which does not exceed the
				// default interval of 30.
				long diff = now.getTime()-lastTokenDate.getTime();
				long diffDays = diff / (24*60*60*1000);
				// create a new Token when the refresh interval has passed,
				// the old token has expired or an update is forced

				if ((diffDays > configuration.tokenRefreshInterval_) || 
					 now.after(oldExpDate) ||  requestParams.forceUpdate.equalsIgnoreCase("true")) // re-new the old token
				{

					// A fresh value replaces the old one, which is no longer returned. The client
					// address of this request applies only here.
					IFMEUserToken newToken = secManager.createUserToken( newTokenStr, clientAddress, expiration );
					secManager.updateUserToken( requestParams.userID, newToken );
					retToken = secManager.getUserToken(requestParams.userID); 
				}
				else // renew the old token by updating its expiration
				{
					//  check if the new expiration time exceeds the old expiration time

					Date newExpDate = new Date(now.getTime()+expiration*1000);

					// Expiration is only ever extended. If the old token expires in 2 hours and
					// the request asks for 1 hour, the token is left unchanged.
					if (newExpDate.after(oldExpDate))
					{
						// re-new the old token
						oldToken.setExpirationTimeout( expiration );
						// update the token
						secManager.updateUserToken(requestParams.userID, oldToken);
					}

					// The old value and the old client address are returned unchanged, even if
					// SECURE_CLIENT_ADDRESS would give a different address now.
					retToken = oldToken;
				}
			}
			else // token does not exist
			{				                       
				// Create a new token
				IFMEUserToken newToken = secManager.createUserToken( newTokenStr, clientAddress, expiration );
				// Add the new token to the token table
				secManager.addUserToken( requestParams.userID, newToken );
				// The token is re-read so the caller gets what the manager actually stored.
				retToken = secManager.getUserToken(requestParams.userID);
			}
			
			// First 4 digits are displayed as characters and remaining digits are
			// replaced with asterisks
			String maskedToken;
			// length of 4 or fewer
			if (retToken.getToken().length() <= 4) {
				// Tokens of 4 characters or fewer are fully hidden, so the log never holds a whole
				// token.
				maskedToken = "****";
			}
			else {
				// The first 4 characters are followed by exactly four asterisks, whatever the
				// token's length.
				maskedToken = retToken.getToken().substring(0, 4).concat("****");
			}
			
			// Log the successful execution of the request 
			configuration.messageLogger_.inform( kResTokenGenerated, 
				new Object[] { maskedToken, requestParams.userID, clientAddress, expiration } );   			
			
			return retToken;
		}
		catch ( FMEServerException e )
		{
			// token cannot be inserted into the table
			configuration.messageLogger_.error( e.getLocalizedMessage() );
			// The error is logged here. The caller then sends it to the client.
			throw new FMEWebServiceException( e );
		}
	}
}
