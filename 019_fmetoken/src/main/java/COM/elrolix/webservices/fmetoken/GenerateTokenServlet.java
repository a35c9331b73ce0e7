/*
 * Issues an FME Server user token over HTTP in exchange for a user name and password. Each GET,
 * and each POST handed on to doGet, opens its own server session and connects with the given
 * credentials. It then creates a token whose lifetime computeExpiration keeps within the
 * configured range and registers it through generateToken. It reads the stored token back so
 * Helper.sendToken can report its expiry. Any failure becomes an FMEWebServiceException that
 * Helper.sendException writes in the requested format, and the session is disconnected in every
 * case.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.AuthUtil;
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

import org.apache.commons.lang.StringUtils;

public class GenerateTokenServlet extends HttpServlet implements IFMEDownloadServiceConstants,
        IFMETokenConstants
{
    private static final long serialVersionUID = -7718730904712040273L;
    /**
     * Prefix passed to AuthUtil.generateTokenName for each new token; the same generated name is
     * later used to look the token up again.
     */
    private static String kBaseTokenName = "Token Service Login - ";
    private static String kTokenDescription = "Token Service Login";
    
    public GenerateTokenServlet()
    {
        
    }
    
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        Configuration config = Configuration.getSingleton(this.getServletContext());
        config.messageLogger_.inform(kResRequestReceived, req.getRemoteAddr());

        // Both are parsed before the try block so that requestInfo, which carries the response
        // format, is available to the error handler.
        RequestParameter requestParams = new RequestParameter(req);
        ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest(req);
        IFMEServerSession session = null;
        try
        {
            // check on the request input
            if (StringUtils.isEmpty(requestParams.userID) || StringUtils.isEmpty(requestParams.password))
            {
                // Both user and password must be non-empty; otherwise the request is rejected as
                // BAD_REQUEST before any server session is opened.
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, config
                        .resourceHelper_.getResourceBundle().getMessage(kResMissingUserPwd));
            }
            
            try
            {
                session = FMEServer.createServerSession();
                Credential credential = new BasicCredential(requestParams.userID, requestParams.password);
                Helper.connectServer(session, config, credential);

                // Replaces the requested user ID with the name the server reports for the session,
                // so addUserToken and getUserToken below use that name.
                requestParams.userID = session.getIdentity().getUserName(); // get the user name
                IFMESecurityManager secManager = session.getSecurityManager();

                // The token is bound to the caller's address only when useClientAddress_ is set;
                // otherwise an empty address is passed.
                String clientAddress = config.useClientAddress_ ? FMEDownloadServiceUtility
                    .suppressLocalhostClientAddr(req.getRemoteAddr()) : "";

                // Compute the expiration value in seconds
                long expiration = computeExpiration(requestParams);
                // Generate a unique name for the token
                String tokenName = AuthUtil.generateTokenName(kBaseTokenName);

                String tokenValue = generateToken(secManager, requestParams, clientAddress, expiration, tokenName);
                // A null value from generateToken is treated as a failure and reported through the
                // outer catch.
                if (tokenValue == null)
                {
                    throw new FMEWebServiceException(config.resourceHelper_.getResourceBundle().getMessage(kResFailGenerateToken));
                }
                
                // get the token details
                IFMEUserToken token = secManager.getUserToken(requestParams.userID, tokenName);
                // The token was fetched by its generated name just before this, so the response
                // can carry the expiration date and client address the server stored.
                Helper.sendToken(requestInfo, resp, token, tokenValue);
            }
            catch (FMEServerException e)
            {
                // Wrapping lets the single outer catch turn server errors into an error response
                // instead of propagating them.
                throw new FMEWebServiceException(e);
            }
        }
        catch (FMEWebServiceException e)
        {
            Helper.sendException(requestInfo, resp, e);
        }
        finally
        {
            if (session != null)
            {
                // Disconnect failures are ignored so they cannot replace the token or error
                // response already written.
                try { session.disconnect(); } catch (FMEServerException ignored) { } 
            }
        }
    }
    
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        Configuration config = Configuration.getSingleton(this.getServletContext());
        config.messageLogger_.warn(kResPostRedirect);
        // POST is served exactly like GET, after a warning is logged.
        doGet(req, resp);
    }
    
    /**
     * Compute the expiration value in seconds based on the expTimeOut and expTimeUnit
     * If not set, the configured minimum time out is used; otherwise the value is
     * limited to the configured minimum and maximum time out
     * @param requestParams The request parameters
     * @return The expiration value in seconds
     * @throws FMEWebServiceException if a invalid value is set for expTimeOut
     */
    private long computeExpiration(RequestParameter requestParams) throws FMEWebServiceException
    {
        Configuration config = Configuration.getSingleton(this.getServletContext());
        long expiration;
        // With no timeout given, the configured minimum is used as is; only supplied values are
        // converted and clamped.
        if (StringUtils.isEmpty(requestParams.expTimeOut))
        {
            expiration = config.minExpTimeOut_;
        }
        else 
        {
            try
            {
                expiration = Long.valueOf(requestParams.expTimeOut);
            }
            catch (NumberFormatException e)
            {
                // A non-numeric timeout such as "abc" is rejected as BAD_REQUEST.
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, config
                        .resourceHelper_.getResourceBundle().getMessage(kResInvalidExpirationFormat));
            }

            // Units other than day, hour and minute, second included, are taken as seconds:
            // timeout 2 with unit hour gives 7200, which is then clamped below.
            expiration = Helper.convertExpToSecond(expiration, requestParams.expTimeUnit);

            // check on the range of the expiration
            if (expiration > config.maxExpTimeOut_)
            {
                // Clamping keeps the result within minExpTimeOut_ and maxExpTimeOut_; with a
                // minimum of 60, a request for 0 or a negative count becomes 60.
                expiration = config.maxExpTimeOut_;              
            }
            else if (expiration < config.minExpTimeOut_)
            {
                expiration = config.minExpTimeOut_;
            }
        }
        
        return expiration;
    }
    
    /**
     * Try to generate token
     * @param secManager The IFMESecurityManager
     * @param requestParams The request parameters
     * @param clientAddress The client IP address
     * @param expiration The expiration value in seconds
     * @param tokenName The name of the token
     * @return The generated token value
     * @throws FMEWebServiceException if a FMEServerException occurs
     */
    private String generateToken(IFMESecurityManager secManager, RequestParameter requestParams, String clientAddress, long expiration, String tokenName) throws FMEWebServiceException
    {
        Configuration config = Configuration.getSingleton(this.getServletContext());

        try
        {
            // The token is created with the generated name, a fixed description, the client
            // address and the lifetime. It is then registered for the user by addUserToken, whose
            // returned string is the value sent to the client.
            IFMEUserToken token = secManager.createUserToken(tokenName, kTokenDescription,
                    clientAddress, expiration, false, true, FMETokenType.SYSTEM);
            String tokenString = secManager.addUserToken(requestParams.userID, token);
            String maskedToken;
            // Only the first four characters reach the log: "abcd1234" is logged as "abcd****",
            // and a value of four characters or fewer as "****" alone.
            if (tokenString.length() <= 4)
            {
                maskedToken = "****";
            }
            else
            {
                maskedToken = tokenString.substring(0, 4).concat("****");   
            }
            config.messageLogger_.inform(kResTokenGenerated, maskedToken, requestParams.userID, clientAddress, expiration);
            return tokenString;
        }
        catch (FMEServerException e)
        {
            // The server error is logged here before it is wrapped for the caller.
            config.messageLogger_.error(e.getLocalizedMessage());
            throw new FMEWebServiceException(e);
        }
    }
}
