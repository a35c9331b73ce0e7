/*
 * Servlet that finishes OAuth sign-in for stored named connections and then redirects the browser
 * back to a return URI on the same host. One GET endpoint is routed three ways: v=1 starts an
 * OAuth v1 flow by fetching a request token and redirecting to the provider; a request without
 * both oauth_token and oauth_verifier is handled as an OAuth v2 code callback; otherwise it is
 * handled as an OAuth v1 callback that trades the request token for an access token. Each branch
 * checks out a session from a pool built in init, and doGet's finally block returns it. A failure
 * writes a status reply through an IServiceResponse, and a success uses a redirect. State for the
 * v1 flow is held between the two requests by the OAuth v1 service manager, keyed by request
 * token.
 */
package COM.elrolix.webservices.fmeoauth;

import COM.elrolix.fmeserver.FMEServerInternalSessionManager;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerSessionConnectionPool;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.namedconnection.IFMENamedConnectionManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Connection;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Service;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceInfo;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1ServiceManager;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV1Token;
import COM.elrolix.fmeserver.api.namedconnection.IFMEOAuthV2Connection;
import COM.elrolix.utility.IUtilityConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.util.MetaChars;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * Handles the OAuth callbacks for named connections: the OAuth v1 request/access
 * token exchange and the OAuth v2 authorization code exchange, redirecting to the
 * caller's return URI when done.
 */
public class FMEOAuthServlet extends HttpServlet implements IFMEOAuthConstants, IUtilityConstants 
{
    /**
     * Name of the properties entry whose value is passed to getInternalInfo as the security
     * cluster when the connection info is built.
     */
    private static final String kServerParm_SecurityCluster_ = "SECURITY_FME_SERVER_CLUSTER";
    
    /**
     * Created in initResources, which init runs before initConnectionPool and doGet use it.
     */
    private MessageLogger messageLogger_;
    private Properties propertiesFile_ = new Properties();
    private FMEServerSessionConnectionPool pool_ = null;
    private IFMEServerConnectionInfo connectionInfo_ = null;
    /**
     * The same map is passed to getInternalInfo and to every pool checkOut call.
     */
    private Map<String,String> directives_ = new HashMap<String,String>();
    /**
     * Response format name read from DEFAULT_RESPONSE_FORMAT, falling back to "raw"; doGet passes
     * it to createServiceResponse on every request.
     */
    private String defaultRespFormat_;
    private WebServiceResourceHelper resourceHelper_;
    private static final String kServiceFMEOAuth = "fmeoauth";
    private static final String kServiceDescriptor = "FME Server OAuth Service";

    /**
     * When this parameter equals "1", doGet starts a new OAuth v1 flow instead of handling a
     * callback.
     */
    private static final String kParameterVersion = "v";    // version
    private static final String kParameterName = "name";    // OAuth v1 connection name
    private static final String kParameterOAuthToken = "oauth_token";
    private static final String kParameterOAuthVerifier = "oauth_verifier";
    private static final String kParameterCode = "code";
    private static final String kParameterState = "state";
    private static final String kParameterReturnURI = "return_uri";
    private static final String kParameterNonce = "nonce";

    /**
     * The steps must run in this order: the properties load first, then the logger is built, then
     * the resource helper, and the pool comes last because initConnectionPool logs through
     * messageLogger_.
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        
        // The init parameter is a path inside the web application, which getResourceAsStream
        // resolves against the servlet context.
        String propFilePath = config.getInitParameter("propertiesFile");
        ServletContext context = this.getServletContext();
        
        try 
        {
            InputStream inputStream = context.getResourceAsStream(propFilePath);
            propertiesFile_.load(inputStream);
        } 
        catch (IOException ioe)
        {
            throw new IllegalStateException("Unable to read properties file "
                    + propFilePath, ioe);
        }
        
        // Returns "raw" when the key is absent.
        defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT", "raw");

        initResources(propertiesFile_);

        try
        {
            // A failure here is wrapped in ServletException, so the container treats the servlet
            // as failing to initialize.
            resourceHelper_ = new WebServiceResourceHelper(propertiesFile_, kServiceFMEOAuth, kServiceDescriptor);
            resourceHelper_.init();        
        }
        catch (FMEWebServiceException e)
        {
            throw new ServletException(e);
        }        
        initConnectionPool();
    }

    @Override
    public void doGet(
        final HttpServletRequest req,
        final HttpServletResponse resp
    )
    throws
        IOException,
        ServletException
    {
        // Both of these are declared outside the try so the finally block can send the reply and
        // return the session on every exit path.
        IFMEServerSession serverSession = null;
        IServiceResponse response = null;
        
        try
        {
            response = FMEDownloadServiceUtility.createServiceResponse(defaultRespFormat_, req);

            // A null here means no reply can be written, so the request fails with a
            // ServletException and nothing is sent.
            if (null == response)
            {
                throw new ServletException("No default response format"); // NON-NLS-1
            }

            // Only the HTML reply type needs the helper's templater to render.
            if (response instanceof HTMLResponseXT)
            {
                ((HTMLResponseXT)response).setTemplater(resourceHelper_.getHTMLTemplater());
            }

            // The statusInfo node is added up front, so each failure branch below only has to add
            // its status child before the finally block sends the reply.
            response.addNode("statusInfo", null);

            // These two values pick the branch: with v absent or not "1", a request missing either
            // one is handled as OAuth v2, and one that has both is handled as an OAuth v1
            // callback.
            String oauth_token = req.getParameter(kParameterOAuthToken);
            String oauth_verifier = req.getParameter(kParameterOAuthVerifier);
            String version = req.getParameter(kParameterVersion);
            
            // OAuth v1: obtain a request token and redirect to the authorization URL
            if (version != null && version.equals("1"))
            {   
                // The v1 start reads return_uri straight from the query, while the v2 flow reads
                // it from the decoded state and the v1 callback reads it from stored service info.
                String return_uri = req.getParameter(kParameterReturnURI);
                
                // A missing return URI and one pointing at another host are both rejected here,
                // before any session is checked out.
                if (null == return_uri || !isLocalReturnURI(req, return_uri))
                {
                    messageLogger_.error(417004, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                String name = req.getParameter(kParameterName);

                if (name == null)
                {
                    messageLogger_.error(417004, kParameterName);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterName));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                            
                try
                {        
                    // The session taken from the pool is returned in the finally block, including
                    // on the early returns below.
                    serverSession = pool_.checkOut(connectionInfo_, directives_);
                    IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();
                    messageLogger_.inform(417008, name); 
                    // The cast assumes that the connection stored under this name is an OAuth v1
                    // connection.
                    IFMEOAuthV1Connection oauthV1Connection = (IFMEOAuthV1Connection)ncMgr.getNamedConnection(name);                
                    
                    if (oauthV1Connection != null)
                    {
                        IFMEOAuthV1Service oauthV1Service = (IFMEOAuthV1Service)oauthV1Connection.getWebService();
                        
                        if (oauthV1Service != null)
                        {
                            // The request token and its secret are both needed later: the token
                            // keys the stored record and goes to the provider, and the secret is
                            // needed to obtain the access token on the callback.
                            IFMEOAuthV1Token requestToken = oauthV1Service.getRequestToken();
                            String request_oauth_token = requestToken.getToken();
                            String request_oauth_secret = requestToken.getSecret();
                            
                            // store the request secret temporarily
                            
                            IFMEOAuthV1ServiceManager serviceManager = ncMgr.getOAuthV1ServiceManager();
                            
                            // set the oauth service info expiry to 24 hours
                            long expiration = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1);
                            
                            // If the provider returns a token that is already stored, the record
                            // is replaced rather than added again. Either way it carries the
                            // connection name, the return URI and an expiry of now plus 86,400,000
                            // ms.
                            IFMEOAuthV1ServiceInfo serviceInfo = serviceManager.getServiceInfo(request_oauth_token);
                            
                            if (serviceInfo == null)
                            {
                                // add the new request token secret to store temporarily
                                serviceManager.addServiceInfo(serviceManager.createServiceInfo(request_oauth_token, request_oauth_secret, name, return_uri, expiration));
                            }
                            else
                            {
                                // update request token secret in store temporarily
                                serviceManager.updateServiceInfo(serviceManager.createServiceInfo(request_oauth_token, request_oauth_secret, name, return_uri, expiration));
                            }
                            
                            String authorizationURL = oauthV1Service.getAuthorizationURL();
                            // The provider sends the user back to this servlet with oauth_token
                            // and oauth_verifier, and those two parameters select the callback
                            // branch below.
                            String redirectURI = authorizationURL + "?" + kParameterOAuthToken + "=" + request_oauth_token;
           
                            messageLogger_.inform(417006, redirectURI); 
                            // sendRedirect commits the response, so the finally block skips
                            // sending the service reply.
                            resp.sendRedirect(redirectURI);
                            return;
                        } 
                        else
                        {
                            // The connection exists but returns no v1 web service.
                            messageLogger_.warn(417009, name);
                            response.addChild("statusInfo", "status", "failure");
                            return;
                        }

                    } 
                    else
                    {
                        // No named connection was found under the requested name.
                        messageLogger_.warn(417010, name);
                        response.addChild("statusInfo", "status", "failure");
                        return;
                    }           
                }
                
                catch (FMEServerException e) 
                {
                    // Any server API failure in this branch becomes a failure status and does not
                    // reach the servlet container.
                    messageLogger_.error(e.getLocalizedMessage());
                    messageLogger_.logStackTrace(e);
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
            }

            // No OAuth v1 token/verifier, so treat the call as an OAuth v2 authorization code callback
            if (oauth_token == null || oauth_verifier == null)
            {
                // OAuth v2 
                String accessCode = req.getParameter(kParameterCode);
                
                // A v2 callback needs both code and state, and each missing one gets its own
                // message naming the parameter.
                if (null == accessCode)
                {
                    messageLogger_.error(417004, kParameterCode);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterCode));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                String state = req.getParameter(kParameterState);
                
                if (null == state)
                {
                    messageLogger_.error(417004, kParameterState);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterState));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                // Decode the state
                String decoded = new String(Base64.decodeBase64(state), "UTF-8");    // NON-NLS-1
                // state must be Base64 text whose decoded UTF-8 form is a JSON object, for example
                // {"return_uri":"/x","nonce":"n1"}. If it is not valid JSON, JSONObject throws an
                // unchecked JSONException that none of the catch blocks here handle.
                JSONObject stateObj = new JSONObject(decoded);  
                // optString with a null default returns null for a missing key, so the null check
                // below covers both an absent key and a rejected URI.
                String return_uri = stateObj.optString(kParameterReturnURI, null);
                
                if (null == return_uri || !isLocalReturnURI(req, return_uri))
                {
                    messageLogger_.error(417004, kParameterReturnURI);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterReturnURI));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }
                
                // The nonce is how the connection is found, since the v2 callback carries no
                // connection name.
                String nonce = stateObj.optString(kParameterNonce, null);                
                
                if (nonce == null)
                {
                    messageLogger_.error(417004, kParameterNonce);
                    response.addNode("msg", messageLogger_.getMessage(417004, kParameterNonce));
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }

                try
                {        
                    serverSession = pool_.checkOut(connectionInfo_, directives_);
                    IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();

                    messageLogger_.inform(417005, nonce); 
                    
                    // The cast assumes that the nonce resolves to an OAuth v2 connection.
                    IFMEOAuthV2Connection oauthV2Connection = (IFMEOAuthV2Connection)ncMgr.getNamedConnectionByNonce(nonce);                                   
                    
                    if (oauthV2Connection != null)
                    {
                        // Exchange the authorization code for an access token
                        oauthV2Connection.retrieveAccessTokenForCode(accessCode);
                        // With a return_uri of "/app" and a connection named "My Conn", the
                        // redirect is "/app/My%20Conn?status=success".
                        String redirectURI = return_uri + "/" + encodeUTF8(oauthV2Connection.getName()) + "?status=" + "success";
                        messageLogger_.inform(417006, redirectURI); 
                        resp.sendRedirect(redirectURI);
                        
                        return;
                    } 
                    else
                    {
                        // No connection matched the nonce.
                        messageLogger_.warn(417007, nonce);
                        response.addChild("statusInfo", "status", "failure");
                        return;
                    }                    
                }
                catch (FMEServerException e) 
                {
                    messageLogger_.error(e.getLocalizedMessage());
                    messageLogger_.logStackTrace(e);
                    response.addChild("statusInfo", "status", "failure");
                    return;
                }                
            }
            
            // OAuth v1: exchange the authorized request token for an access token
            try
            {    
                // This branch is reached only when v is not "1" and both oauth_token and
                // oauth_verifier are present.
                serverSession = pool_.checkOut(connectionInfo_, directives_);
                IFMENamedConnectionManager ncMgr = serverSession.getNamedConnectionManager();

                IFMEOAuthV1ServiceManager serviceManager = ncMgr.getOAuthV1ServiceManager();
                // The record stored when the flow started gives the connection name, the request
                // secret and the return URI.
                IFMEOAuthV1ServiceInfo serviceInfo = serviceManager.getServiceInfo(oauth_token);
                
                if (serviceInfo != null)
                {
                    String name = serviceInfo.getConnectionName();
                    messageLogger_.inform(417008, name); 
                    IFMEOAuthV1Connection oauthV1Connection = (IFMEOAuthV1Connection)ncMgr.getNamedConnection(name);

                    if (oauthV1Connection != null)
                    {     
                        IFMEOAuthV1Service oauthV1Service = (IFMEOAuthV1Service)oauthV1Connection.getWebService();
                        
                        if (oauthV1Service != null)
                        {
                            // The provider exchange needs the request token, the request secret
                            // stored at the start, and the verifier the provider sent back.
                            IFMEOAuthV1Token accessToken = oauthV1Service.getAccessToken(oauth_token, serviceInfo.getRequestSecret(), oauth_verifier);
                            String access_oauth_token = accessToken.getToken();
                            String access_oauth_secret = accessToken.getSecret();
                            oauthV1Connection.setAccessToken(access_oauth_token);
                            oauthV1Connection.setAccessTokenSecret(access_oauth_secret);
                            // The access token is saved to the connection before the return URI is
                            // checked, so a rejected URI still leaves the connection updated and
                            // its service info stored.
                            ncMgr.updateNamedConnection(oauthV1Connection);
                            String return_uri = serviceInfo.getReturnURI();
                            if (null == return_uri || !isLocalReturnURI(req, return_uri))
                            {
                                response.addChild("statusInfo", "status", "failure");
                                return;
                            }
                            // The redirect has the same form as the v2 one: return URI, "/", the
                            // encoded connection name, then "?status=success".
                            String redirectURI = return_uri + "/" + encodeUTF8(oauthV1Connection.getName()) + "?status=" + "success";
                            // remove the request token (both specific to 'oauth_token' as well as any expired entries)
                            serviceManager.deleteServiceInfo(oauth_token);
                            serviceManager.deleteServiceInfo(System.currentTimeMillis());
                            messageLogger_.inform(417006, redirectURI); 
                            // The stored record is deleted before the redirect, so a repeated
                            // callback with the same oauth_token finds no service info.
                            resp.sendRedirect(redirectURI);
                            return;
                        } 
                        else
                        {
                            messageLogger_.warn(417009, name);
                            response.addChild("statusInfo", "status", "failure");
                            return;
                        }
                    } 
                    else
                    {
                        messageLogger_.warn(417010, name);
                        response.addChild("statusInfo", "status", "failure");
                        return;
                    }
                }
                else
                {
                    // This path has no return; control leaves the try and the finally block sends
                    // the failure reply.
                    messageLogger_.warn(417011, oauth_token);
                    response.addChild("statusInfo", "status", "failure");
                }
            }   
            catch (FMEServerException e) 
            {
                messageLogger_.error(e.getLocalizedMessage());
                messageLogger_.logStackTrace(e);
                response.addChild("statusInfo", "status", "failure");
                return;
            }
        }
        catch (ServiceResponseException e)
        {
            // Only reply-building failures reach the container, wrapped as ServletException, after
            // the finally block has run.
            messageLogger_.error(e.getLocalizedMessage());
            messageLogger_.logStackTrace(e);
            throw new ServletException(e);
        }

        finally
        {
            // Every redirect path commits the response, so the service reply is written only on
            // failure paths or when nothing was written.
            if (!resp.isCommitted())
            {
                if (null != response)
                {
                    response.send(resp);
                }
            }
            // The session is returned whether the branch redirected, failed or threw.
            if (serverSession != null)
            {
                pool_.checkIn(serverSession);
            }
        }       
    }
    
    /**
     * True for a relative URI, or an http(s) URI on the host that this request was sent to.
     */
    private static boolean isLocalReturnURI(HttpServletRequest req, String uri)
    {
        try
        {
            URI parsed = new URI(uri);
            String scheme = parsed.getScheme();
            // A URI with no scheme and no authority, such as "/fmeserver/done" or "done", is
            // treated as local.
            if (scheme == null && parsed.getRawAuthority() == null)
            {
                return true;
            }
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) // NON-NLS-1 NON-NLS-2
                && parsed.getHost() != null && parsed.getHost().equalsIgnoreCase(req.getServerName());
        }
        catch (URISyntaxException e)
        {
            // Text that java.net.URI cannot parse is rejected.
            return false;
        }
    }

    /**
     * Encode a given string using the UTF-8 algorithm, replacing plus signs with URL escape chars.
     * 
     * @param sText The given string.
     * @return The encoded string.
     */
    private static String encodeUTF8(String sText)
    {
        // Example: "My Conn+1" becomes "My+Conn%2B1" from URLEncoder and then "My%20Conn%2B1". A
        // literal plus sign is already %2B at that point, so only the plus signs that stand for
        // spaces are replaced.
        try
        {
            // Get the UTF-8 string.
            String sUTF8 = URLEncoder.encode(sText, MetaChars.UTF8.name());
            // Modify plus signs into %20.
            return sUTF8.replace("+", "%20"); // NON-NLS-1
        }
        catch (UnsupportedEncodingException e)
        {
            // The checked exception is rethrown unchecked so that callers need no handler.
            throw new RuntimeException(e);
        }
    }

    /**
     * Each null check covers a case where init failed before that object was created.
     */
    @Override
    public void destroy()
    {
        if (null != messageLogger_)
        {
            messageLogger_.inform(417002);
            messageLogger_.warn(417003);
        }
        if (null != pool_)
        {
            // This stops the pool's cleanup thread when the container shuts down.
            pool_.stopCleanUpThread();
        }
        super.destroy();
    }

    /**
     * Reads the resource and log settings from the same properties loaded in init and builds the
     * message logger from them.
     */
    private void initResources(Properties properties)
    {
        try 
        {
            String resourcePath = properties.getProperty("RESOURCE_PATH");
            String resBundleName = properties.getProperty("RESOURCE_BUNDLE");
            Locale locale = FMEResourceUtil.getFMELocale(properties.getProperty("LOCALE_CONFIG_PATH"));
            String logfile = properties.getProperty("LOG_FILE_NAME");
            String logConfigPath = properties.getProperty("LOG_CONFIG_PATH");

            messageLogger_ = new MessageLogger(resourcePath, resBundleName, locale, logConfigPath);
            messageLogger_.init(logfile);
            messageLogger_.inform(417000); 
        }
        catch (MissingResourceException mre) 
        {
            // On a missing resource the error goes to standard error and messageLogger_ stays
            // null.
            System.err.println(mre.getLocalizedMessage());
            return;
        } 
        messageLogger_.inform(417000);
    }

    /**
     * Builds the session pool and the connection info that every checkOut in doGet uses.
     */
    private void initConnectionPool()
    {
        messageLogger_.inform(417001);
                
        // CONNECTION_POOL_EXPIRY and CONNECTION_REQUEST_PORT have no defaults: if either is
        // missing or not a number, parseInt throws NumberFormatException and init fails.
        // SERVER_NAME falls back to "localhost".
        int expiry = Integer.parseInt(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY"));
        pool_ = new FMEServerSessionConnectionPool(expiry, messageLogger_);            
        String host = propertiesFile_.getProperty("SERVER_NAME", "localhost");
        int port = Integer.parseInt(propertiesFile_.getProperty("CONNECTION_REQUEST_PORT"));
        String securityCluster = propertiesFile_.getProperty(kServerParm_SecurityCluster_);
        // connectionInfo_ and directives_ are then reused unchanged for every checkOut on every
        // request.
        connectionInfo_ = FMEServerInternalSessionManager.getInternalInfo(host, port, securityCluster, directives_);   
    }

}
