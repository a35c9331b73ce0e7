package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.webservices.security.BasicCredential;
import COM.elrolix.webservices.security.Credential;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.ServiceRequestHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This is the ServletClass that listen for web requests 
 * and has the responsibility of viewing the tokens  for a user 
 * with the client's parameter of username, password  
 *  
 */
public class ViewTokenServlet extends HttpServlet implements IFMEDownloadServiceConstants, IFMETokenConstants
{

	@Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
		Configuration.getSingleton(getServletContext()).messageLogger_.warn( kResPostRedirect, new Object[] {} );
		doGet(request, response);
    }
	
	@Override
	protected void doGet( HttpServletRequest req, HttpServletResponse resp )
            throws ServletException, IOException
	{
		// Get the configuration object for this request 
		// used for all the objects initialized for this 
		// Servlet instance
		Configuration configuration = Configuration.getSingleton(getServletContext());		
		configuration.messageLogger_.inform( kResRequestReceived, new Object[] {req.getRemoteAddr()});       

		RequestParameter requestParams = new RequestParameter( req );

		ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest( req );

		// The session is created before validation, so finally always has a session to disconnect.
		IFMEServerSession session = FMEServer.createServerSession();
		// Connect to server
		try
		{
			// The missing-credentials check sits in the inner try. Its FMEWebServiceException
			// passes the inner catch and reaches the outer one.
			try
			{
				// There is no username and password
				if( Helper.isEmpty(requestParams.userID) || Helper.isEmpty(requestParams.password))
					throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, 
							configuration.resourceHelper_.getResourceBundle().getMessage( kResMissingUserPwd, new Object[0] ));

				Credential credential = new BasicCredential( requestParams.userID, requestParams.password );
				Helper.connectServer(session, configuration, credential);
				// The lookup uses the server identity's ID, as in token generation.
				requestParams.userID = session.getIdentity().getID();

				// Get sesison and the security manager
				IFMESecurityManager secManager = session.getSecurityManager();

				// This only reads. No token is created, renewed or extended here.
				IFMEUserToken token = secManager.getUserToken(requestParams.userID);

				// Display the token on the screen
				if (token == null)
				{
					// NOT_FOUND carries the resolved user ID in its message.
					throw new FMEWebServiceException( FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
						configuration.resourceHelper_.getResourceBundle().getMessage( kResTokenNotFound, new Object[] {requestParams.userID}));
				}
				// The reply format matches the generate servlet's.
				Helper.sendToken(requestInfo, resp, token);
			}
			catch ( FMEServerException e )
			{
				throw new FMEWebServiceException( e );
			}
		}
        catch ( FMEWebServiceException e )
        {
            Helper.sendException( requestInfo, resp, e);
        }
        finally
        {
            // disconnect from the FME Server
            try
            {
                // Disconnect always runs, and its failures are ignored.
                session.disconnect();
            }
            catch ( FMEServerException e )
            {
            }
        }
	}
}
