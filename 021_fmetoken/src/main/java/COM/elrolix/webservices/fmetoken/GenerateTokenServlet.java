package COM.elrolix.webservices.fmetoken;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.configuration.IFMEProxyConfig;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.fmeserver.api.management.security.IFMEUserToken;
import COM.elrolix.fmewebservices.FMEServerHttpUtils;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.security.AuthUtil;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.ServiceRequestHelper;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This servlet class extends javax.servlet.http.HttpServlet. It generates
 * a token for a given user, identified either by user name and password or
 * by an Azure AD token.
 * 
 * This servlet also accepts some optional parameters from the client:
 * an expiration timeout value for the user token and the expiration unit
 * associated with that value.
 * 
 * This servlet accepts both GET and POST Http request methods.
 */
public class GenerateTokenServlet extends HttpServlet
    implements IFMETokenConstants
{
    private static final long serialVersionUID = -7718730904712040273L;
    private final static String kBaseTokenName = "Token Service Login - ";
    private final static String kTokenDescription = "Token Service Login";

    private FMEServerSessionConnectionPool pool_ = null;
    /**
     * The same map instance is given to getInternalInfo and to pool_.checkOut, so both calls see
     * the same contents.
     */
    private Map<String, String> coreDirectives_ = new HashMap<String, String>();
    private Map<String, String> configDirectives_ = new HashMap<String, String>();
    
    @Override
    public void init()
    {
        // One pool serves every request to this servlet; destroy stops its clean-up thread.
        initConnectionPool();
    }

    /*
     * Handle a Http Get request
     * 
     * @param req   - HttpServletRequest Object
     * @param resp  - HttpServletResponse Object
     * @throws ServletException, IOException - if an error occurred while processing the request
    */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        configuration.messageLogger_.inform(420001, new Object[]{req.getRemoteAddr()});
        RequestParameter requestParams = new RequestParameter(req);

        // getting the request info for sending the proper format 
        // response messages to the client
        ServiceRequestHelper.RequestInfo requestInfo = ServiceRequestHelper.processRequest(req);

        // Stays null on the user name and password path and is read only in the Azure branch.
        UUID azureUserId = null;
        
        try
        {           
            // A non-blank Azure AD token takes precedence. User name and password are checked only
            // when no such token is sent.
            if (!StringUtils.isBlank(requestParams.azureADToken))
            {
                azureUserId = getAzureUserId(requestParams.azureADToken, configuration.resourceHelper_);
            }
            else if (StringUtils.isEmpty(requestParams.userID) || StringUtils.isEmpty(requestParams.password))
            {
                // Missing credentials are reported as BAD_REQUEST before any server connection is
                // made.
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                    configuration.resourceHelper_.getResourceBundle().getMessage(420002, new Object[0]));
            }
            
            try
            {
                IFMESecurityManager secManager;
                IFMEServerSession serverSession = null;
                try
                {
                    if (!StringUtils.isEmpty(requestParams.azureADToken))
                    {
                        IFMEServerConnectionInfo internalConnectionInfo = getCoreInternalConnectionInfo();
                        serverSession = (IFMEServerSession) pool_.checkOut(internalConnectionInfo, coreDirectives_);
                        secManager = serverSession.getSecurityManager();
                        UUID serverId = secManager.getLinkedAzureUserAccount(azureUserId);
                        // Replaces userID with the user name of the FME Server account linked to
                        // the Azure user, so the token is created for that account.
                        requestParams.userID = secManager.getUserAccount(serverId).getUserName();
                    }
                    else
                    {
                        // validate the information here with the username and password
                        IFMEServerConnectionInfo userConnectionInfo = getUserConnectionInfo(requestParams.userID,
                                requestParams.password);
                        serverSession = (IFMEServerSession) pool_.checkOut(userConnectionInfo,
                                Collections.<String, String> emptyMap());
                        // Checking out a session with the caller's credentials is what validates
                        // them. The user name is then taken from the server identity rather than
                        // from the request.
                        requestParams.userID = serverSession.getIdentity().getUserName();
                        secManager = serverSession.getSecurityManager();
                    }
                    // bind the token to the client address if configured to do so
                    String clientAddress = (configuration.useClientAddress_) ?
                            (FMEDownloadServiceUtility.suppressLocalhostClientAddr(req.getRemoteAddr())) :
                            ("");

                    // compute the token expiration value
                    long expiration = computeExpiration(requestParams);

                    // create the token name
                    String tokenName = AuthUtil.generateTokenName(kBaseTokenName);

                    // generate the token
                    String tokenValue = generateToken(secManager, requestParams, clientAddress, expiration, tokenName);

                    // if the tokenValue is null. Something prevented the creation of a user token
                    if (tokenValue == null)
                    {
                        throw new FMEWebServiceException(configuration.resourceHelper_.getResourceBundle().getMessage(
                            420011, new Object[0]));
                    }

                    // The token is looked up by name under requestParams.userID, which is why both
                    // branches above overwrite userID with the account name the server reports.
                    IFMEUserToken token = secManager.getUserToken(requestParams.userID, tokenName);
                    // send the token to the client
                    Helper.sendToken(requestInfo, resp, token, tokenValue);
                }
                finally
                {
                    // The session goes back to the pool only after the token is created and read.
                    if (serverSession != null)
                    {
                        serverSession.close();
                    }
                }
            }
            catch (FMEServerException e)
            {
                // Wrapping lets the outer catch send every failure in the response format chosen
                // from requestInfo. An IOException from the Azure call is not caught and reaches
                // the container.
                throw new FMEWebServiceException(e);
            }
        }
        catch (FMEWebServiceException e)
        {
            Helper.sendException(requestInfo, resp, e);
        }
    }

    /*
     * Handle a Http Post request
     * 
     * @param req   - HttpServletRequest Object
     * @param resp  - HttpServletResponse Object
     * @throws ServletException, IOException - if an error occurred while processing the request
     */
    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        // A POST is logged as a warning and then handled exactly like a GET.
        configuration.messageLogger_.warn(420003, new Object[]{});
        // convert the request to a get by re-calling the get
        doGet(req, resp);
    }

    /**
     * Get the proxy configuration from the configuration manager.
     * @return a IFMEProxyConfig object
     * @throws FMEWebServiceException if it is unable to get a connection to FME Server 
     */
    private IFMEProxyConfig getProxyConfig()
            throws FMEWebServiceException
    {
        try  
        {
            IFMEServerConnectionInfo internalConnectionInfo = getConfigInternalConnectionInfo();
            // Uses the configuration port together with configDirectives_, not the core
            // connection.
            try (IFMEServerSession serverSession = (IFMEServerSession) pool_.checkOut(internalConnectionInfo, configDirectives_))
            {
                return serverSession.getConfigurationManager().getProxyConfig();
            }
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e);
        }
    }

    /**
     * Get the user id for an Azure AD User account
     * 
     * @param azureADToken Azure AD access token of the user
     * @param resourceHelper helper used to look up error messages
     * @return the UUID of the Azure AD user
     * @throws IOException If any network exceptions occurred 
     * @throws FMEWebServiceException If the token was denied or it was unable to access FME Server
     */
    private UUID getAzureUserId(String azureADToken, WebServiceResourceHelper resourceHelper)
            throws IOException, FMEWebServiceException
    {
        // A new HTTP client is created and closed for every call.
        try (CloseableHttpClient client = HttpClients.createDefault())
        {
            HttpGet request = new HttpGet("https://graph.microsoft.com/v1.0/me");
            request.setHeader("Authorization", "Bearer " + azureADToken);
            // The proxy configuration is fetched from the configuration port on every Azure call.
            // An unreachable server fails here with FMEWebServiceException.
            HttpClientContext context = FMEServerHttpUtils.configureContext(request, getProxyConfig());

            HttpResponse response = client.execute(request, context);
            StatusLine status = response.getStatusLine();
            // Statuses from 200 to 399 pass, and anything else or a missing status line becomes
            // UNAUTHORIZED. For example, 401 is rejected while 302 goes on to parse the body.
            if (status == null || status.getStatusCode() < HttpStatus.SC_OK || status.getStatusCode() >= HttpStatus.SC_BAD_REQUEST)
            {
                throw new FMEWebServiceException(
                    FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED,
                    resourceHelper.getResourceBundle().getMessage(420012, new Object[0]));
            }

            HttpEntity entity = response.getEntity();
            String json = EntityUtils.toString(entity);

            JSONObject o = new JSONObject(json);
            // The "id" field must hold a UUID string. A missing field throws JSONException and a
            // malformed value throws IllegalArgumentException; neither is an
            // FMEWebServiceException, so both propagate out of doGet.
            return UUID.fromString(o.getString("id"));
        }
    }

    private long computeExpiration(RequestParameter requestParams)
    throws FMEWebServiceException
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        long expiration = 0;

        if (StringUtils.isEmpty(requestParams.expTimeOut))
        {
            // An absent value uses the minimum as is, with no unit conversion.
            expiration = configuration.minExpTimeOut_;
        }
        else
        {
            try
            {
                // Only an empty string skips parsing, so a whitespace-only value fails here and
                // returns BAD_REQUEST.
                expiration = Long.parseLong(requestParams.expTimeOut);
            }
            catch (NumberFormatException e)
            {
                // input number format exception
                throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
                        configuration.resourceHelper_.getResourceBundle().getMessage(420007, new Object[0]));
            }

            // conversion
            expiration = Helper.convertExpToSecond(expiration, requestParams.expTimeUnit);

            // Clamps the converted value into the range from minExpTimeOut_ to maxExpTimeOut_.
            // With a maximum of 86400, a converted 172800 becomes 86400; a negative value becomes
            // the minimum.
            if (expiration > configuration.maxExpTimeOut_)
            {
                expiration = configuration.maxExpTimeOut_;
            }
            else
            if (expiration < configuration.minExpTimeOut_)
            {
                expiration = configuration.minExpTimeOut_;
            }
        }
        return expiration;
    }

    private void initConnectionPool()
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        Properties props = configuration.propertiesFile_;

        // CONNECTION_POOL_EXPIRY has no default. If it is missing, Long.parseLong(null) throws
        // NumberFormatException and init fails.
        long expiry = Long.parseLong(props.getProperty("CONNECTION_POOL_EXPIRY"));

        pool_ = new FMEServerSessionConnectionPool(expiry, configuration.messageLogger_);
    }

    private IFMEServerConnectionInfo getCoreInternalConnectionInfo()
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        Properties props = configuration.propertiesFile_;
        // initializing the connection info object
        return FMEServerInternalSessionManager.getInternalInfo(getHost(props), getCorePort(props),
                getSecurityCluster(props), coreDirectives_);
    }

    private IFMEServerConnectionInfo getConfigInternalConnectionInfo()
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        Properties props = configuration.propertiesFile_;
        // initializing the connection info object
        return FMEServerInternalSessionManager.getInternalInfo(getHost(props), getConfigPort(props),
                getSecurityCluster(props), configDirectives_);
    }

    private IFMEServerConnectionInfo getUserConnectionInfo(String user, String password)
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        Properties props = configuration.propertiesFile_;
        // initializing the connection info object
        return new FMEServerConnectionInfo(getHost(props), getCorePort(props), user, password);
    }

    private String getHost(Properties props)
    {
        // Falls back to localhost when SERVER_NAME is not set.
        return props.getProperty("SERVER_NAME", "localhost");
    }

    private int getCorePort(Properties props)
    {
        // SERVER_PORT has no default. If it is missing, Integer.parseInt(null) throws
        // NumberFormatException.
        return Integer.parseInt(props.getProperty("SERVER_PORT"));
    }

    private int getConfigPort(Properties props)
    {
        // CONFIG_PORT has no default. If it is missing, Integer.parseInt(null) throws
        // NumberFormatException.
        return Integer.parseInt(props.getProperty("CONFIG_PORT"));
    }

    private String getSecurityCluster(Properties props)
    {
        // Returns null when SECURITY_FME_SERVER_CLUSTER is not set.
        return props.getProperty("SECURITY_FME_SERVER_CLUSTER");
    }

    private String generateToken(IFMESecurityManager secManager, 
        RequestParameter requestParams, String clientAddress, long expiration, String tokenName)
        throws FMEWebServiceException
    {
        Configuration configuration = Configuration.getSingleton(getServletContext());
        try
        {
            // create user token object
            IFMEUserToken token = secManager.createUserToken(tokenName, kTokenDescription,
                clientAddress, expiration, false, true, FMETokenType.SYSTEM);

            // The returned string is the token value sent to the client; the IFMEUserToken object
            // only carries its settings.
            String tokenString = secManager.addUserToken(requestParams.userID, token);
            // log only a masked form of the token
            String maskedToken;
            if (tokenString.length() <= 4)
            {
                maskedToken = "****";
            }
            else
            {
                // Only the first four characters reach the log. For example, "abcdef12" is logged
                // as "abcd****", and a token of four characters or fewer is logged as "****".
                maskedToken = tokenString.substring(0, 4).concat("****");
            }
            
            configuration.messageLogger_.inform(420006,
                new Object[] {maskedToken, requestParams.userID, clientAddress, expiration});

            return tokenString;
        }
        catch (FMEServerException e)
        {
            // exception from the API
            configuration.messageLogger_.error(e.getLocalizedMessage());
            // The server error is logged here before being wrapped, so it is recorded even though
            // the client gets only the wrapped exception.
            throw new FMEWebServiceException(e);
        }
    }

    @Override
    public void destroy()
    {
        // Stops the pool's clean-up thread before the superclass is destroyed.
        pool_.stopCleanUpThread();
        super.destroy();
    }
}
