/*
 * Serves one download-service HTTP request against the FME server. When built, it reads connection
 * settings and credentials. It then checks out core and scheduler sessions, resolves the
 * repository workspace named by the request URI, and sorts request parameters into published
 * parameters, FME, TM and NM directives, and opt_ service options. These maps, the workspace and
 * the sessions are per-instance state: parseHttpQuery fills them, and createTransformationRequest,
 * the output-dataset and notification helpers, and transactJob or submitJob read them. The needed
 * order is constructor, connectToServer, parseHttpQuery, building and running the request, then
 * disconnectServer. Request bodies or opt_geturl content (HTTP, HTTPS or FTP) are copied to a temp
 * file that becomes the workspace's input dataset.
 */
package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.FileUtil;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.StringProcessor;
import COM.elrolix.utility.WWJDParser;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FMEWebServiceJobRunner is a utility class that provides convenience APIs
 * for interacting with the FMEServer subsystem. Typically, an FMEWebServiceJobRunner
 * object will be instantiated in the servlet class delegate and then the delegate
 * can then call FMEWebServiceJobRunner methods to: connect to the FME Server,
 * parse the request, set up and run transformation requests, and disconnect
 * from the FME Server.
 * <p>
 *
 * Upon receiving an <code>FMEServerException</code> that is an
 * authentication or authorization type of error, handleServerException
 * invokes the method challenge of class HTTPBasicAuthentication if the
 * client did not provide a token.
 *
 */

public class FMEWebServiceJobRunner
    implements IFMEDownloadServiceConstants, IDownloadCommonConstants
{
    /**
     * Reads all settings once per request, so a runner is tied to a single servlet request.
     * Credentials start as DEFAULT_USER_ID and DEFAULT_PASSWORD. They are replaced only when the
     * request carries HTTP Basic credentials that validate. The token parameter is kept
     * separately, and connectToServer tries it before any user name and password.
     */
    public FMEWebServiceJobRunner(WebServiceResourceHelper resourceHelper,
                                  HttpServletRequest req,
                                  FMEServerConnectionMgr connectionMgr)
    {
        propertiesFile_ = resourceHelper.getPropertiesFile();
        messageLogger_ = resourceHelper.getMessageLogger();
        locale_ = resourceHelper.getLocale();

        serverName_ = propertiesFile_.getProperty("SERVER_NAME");
        try
        {
            // Integer.parseInt throws NumberFormatException both for a missing property (null) and
            // for a non-numeric one, so either case falls back to kDefaultServerPort.
            serverPort_ = Integer.parseInt(propertiesFile_.getProperty("SERVER_PORT"));
        }
        catch (NumberFormatException e)
        {
            serverPort_ = kDefaultServerPort;
        }
        try
        {
            // Same fallback as the core port: a missing or malformed SCHEDULER_PORT yields
            // kDefaultSchedulerPort.
            schedulerPort_ = Integer.parseInt(propertiesFile_.getProperty("SCHEDULER_PORT"));
        }
        catch (NumberFormatException e)
        {
            schedulerPort_ = kDefaultSchedulerPort;
        }
        // May be null when the property is absent. Both connect methods add the failover directive
        // only for a non-null, non-empty value.
        failoverServerNames_ = propertiesFile_.getProperty("FAILOVER_SERVER_NAME");
        // Null when SECURITY_CLIENT_ID is absent, which replaces the field's "" initial value; the
        // connect methods then send no CLIENT_ID directive.
        clientID_ = propertiesFile_.getProperty("SECURITY_CLIENT_ID");

        userID_ = propertiesFile_.getProperty("DEFAULT_USER_ID");
        password_ = propertiesFile_.getProperty("DEFAULT_PASSWORD");
        resourcePath_ = propertiesFile_.getProperty("RESOURCE_PATH");
        subsection_ = propertiesFile_.getProperty("ENGINE_SUBSECTION");

        // Kept for token connections. They send it as CLIENT_ADDRESS only when
        // SECURE_CLIENT_ADDRESS is true.
        clientAddress_ = req.getRemoteAddr();

        try
        {
            // If the bundle cannot be found, the failure is only logged and resBundle_ stays null.
            // Every later message, log line and exception text goes through this bundle.
            resBundle_ = FMEResourceManager.getResourceBundle(locale_, "clients.common.servicecommon",
                                                              propertiesFile_.getProperty("RESOURCE_PATH"));
        }
        catch (MissingResourceException ex)
        {
            messageLogger_.fatal(ex.getLocalizedMessage());
        }

        connectionMgr_ = connectionMgr;

        // Read here so that connectToServer can try token authentication before falling back to a
        // user name and password.
        token_ = FMEDownloadServiceUtility.getRequestParameter(req, "token");

        HTTPBasicAuthentication basicAuth = new HTTPBasicAuthentication(req);
        // Only validated Basic credentials override the configured defaults. Without them, the
        // DEFAULT_USER_ID and DEFAULT_PASSWORD values from the properties stay in effect for the
        // fallback connection.
        if (basicAuth.validate())
        {
            userID_ = basicAuth.getUsername();
            password_ = basicAuth.getPassword();
        }

    }

    /**
     * Connects to the Engine as a client of the specified user.  The userID and the password
     * are only used if the token is invalid or blank.
     *
     * @param process        FME Server process to check out a connection.
     *
     * @throws FMEServerException If failed to check out a connection.
     */
    public void connectToServer(FMEServerConnectionMgr.SessionType process) throws FMEServerException
    {
        // Tries the token first. Any server exception from the token attempt is discarded, and the
        // method falls back to user ID and password; only the fallback's exception reaches the
        // caller. Example: a blank token skips straight to the credentials path. A rejected token
        // also ends in connectServerByUserIDPwd with the same userID_ and password_.
        boolean authenticated = false;

        try
        {
            if (token_ != null && token_.length() > 0)
            {
                connectServerByToken(process, token_);
                authenticated = true;
            }
        }
        catch (FMEServerException e)
        {
            //If a Server Authentication exception occurs while
            //connecting via a token, do not return but continue to check
            //whether there might be user credentials to use instead.
        }

        // Returns only after a token checkout that did not throw; the session is already stored in
        // serverSession_ or schedulerSession_.
        if (authenticated)
            return;

        // Reached both when no token was given and when the token connection failed, so these
        // warnings are logged on every credentials-based connection.
        warn(410000);

        // The following code will be reached when the token is invalid or no token was passed in.
        warn(410002, userID_);
        connectServerByUserIDPwd(process, userID_, password_);
    }

    /**
     * Connects to FME Server using the specified user name and password.
     *
     * @param process        FME Server process to check out a connection.
     *
     * @param userName       The user name.
     *
     * @param password       The password.
     *
     * @throws FMEServerException If failed to check out a connection.
     */
    private void connectServerByUserIDPwd(FMEServerConnectionMgr.SessionType process, String userName, String password) throws FMEServerException
    {
        // The locally created session is used only to build the connection info. It is replaced by
        // the session the connection manager hands out at checkOut.
        IFMEServerSession serverSession = FMEServer.createServerSession();

        // CORE uses serverPort_; every other session type uses schedulerPort_.
        int port = (process == FMEServerConnectionMgr.SessionType.CORE) ? serverPort_ : schedulerPort_;

        IFMEServerConnectionInfo connectionInfo = serverSession.createServerConnectionInfo(serverName_, port, userName, password);

        // initialization directives for the session
        Map<String, String> initDirectives = new HashMap<String, String>();

        // CLIENT_ID is sent only when SECURITY_CLIENT_ID was configured, because the constructor
        // leaves clientID_ null otherwise.
        if (clientID_ != null)
        {
            initDirectives.put("CLIENT_ID", clientID_);
        }

        // RESOURCE_PATHS and CLIENT_LOCALE are always sent. The locale is the helper's locale
        // rendered by Locale.toString, for example "en_US".
        initDirectives.put("RESOURCE_PATHS", resourcePath_);
        initDirectives.put("CLIENT_LOCALE", locale_.toString());

        if (failoverServerNames_ != null && !failoverServerNames_.equals(""))
        {
            initDirectives.put("FAILOVER_SERVER_NAME", failoverServerNames_);
        }

        // The runner holds the checked-out session until disconnectServer returns it to
        // connectionMgr_. A failure here propagates as FMEServerException.
        serverSession = connectionMgr_.checkOut(process, connectionInfo, initDirectives);

        // Each session type has its own slot, so connecting both CORE and SCHEDULER leaves both
        // sessions held for disconnectServer. A second connect of the same type overwrites the
        // slot.
        if (process == FMEServerConnectionMgr.SessionType.CORE)
        {
            serverSession_ = serverSession;
        }
        else
        {
            schedulerSession_ = serverSession;
        }
    }

    /**
     * Connects to FME Server using the specified authentication token.
     *
     * @param process        FME Server process to check out a connection.
     *
     * @param token          The token for server connection.
     *
     * @throws FMEServerException If failed to check out a connection.
     */
    private void connectServerByToken(FMEServerConnectionMgr.SessionType process, String token) throws FMEServerException
    {
        // SECURE_CLIENT_ADDRESS defaults to false, and any value other than a case-insensitive
        // "true" also gives false. In that case an empty CLIENT_ADDRESS is sent.
        boolean useClientAddress = Boolean.parseBoolean(propertiesFile_.getProperty("SECURE_CLIENT_ADDRESS", "false"));

        String clientAddress = useClientAddress ? FMEDownloadServiceUtility.suppressLocalhostClientAddr(clientAddress_)
                                                : "";

        IFMEServerSession serverSession = FMEServer.createServerSession();
        // These directives travel with the token inside the connection info. They are separate
        // from the session init directives built below.
        Map<String, String> directives = new HashMap<String, String>();

        directives.put("CLIENT_ADDRESS", clientAddress);

        int port = (process == FMEServerConnectionMgr.SessionType.CORE) ? serverPort_ : schedulerPort_;

        IFMEServerConnectionInfo connectionInfo = serverSession.createServerConnectionInfo(serverName_, port, token, directives);

        // initialization directives for the session
        Map<String, String> initDirectives = new HashMap<String, String>();
        // The init directives are the same as on the user/password path, so both ways of
        // connecting open identically configured sessions.
        if (clientID_ != null)
        {
            initDirectives.put("CLIENT_ID", clientID_);
        }

        initDirectives.put("RESOURCE_PATHS", resourcePath_);
        initDirectives.put("CLIENT_LOCALE", locale_.toString());

        if (failoverServerNames_ != null && !failoverServerNames_.equals(""))
        {
            initDirectives.put("FAILOVER_SERVER_NAME", failoverServerNames_);
        }

        serverSession = connectionMgr_.checkOut(process, connectionInfo, initDirectives);

        if (process == FMEServerConnectionMgr.SessionType.CORE)
        {
            serverSession_ = serverSession;
        }
        else
        {
            schedulerSession_ = serverSession;
        }
    }

    /**
     * Gets the user name, taken from HTTP Basic Authentication if present,
     * otherwise from the DEFAULT_USER_ID property.
     *
     * @return The user name.
     */
    public String getUserID()
    {
        return userID_;
    }

    /**
     * Gets the password of the user.
     *
     * @return The Password of the user.
     */
    public String getPassword()
    {
        return password_;
    }

    /**
     * Gets the token
     *
     * @return token
     */
    public String getToken()
    {
        return token_;
    }

    /**
     * Extracts the parameters from the URL passed in to the servlet and looks up the
     * requested repository workspace on the connected FME Server.<p>
     *
     * A server connection must have been established before, and this must be called
     * and must succeed for the other methods in the class to work properly.
     *
     * "HTTP_DATASET" user property should contain the keyword of the source dataset
     * that receives the request body or the content of opt_geturl.
     *
     * @param request                The HTTP servlet request.
     *
     * @param userPropCategory       The name of the category of the user properties.  This allows the client to get
     *                               user properties specific to them rather than any other client.  Must not be null
     *                               or empty string.
     *
     * @throws FMEWebServiceException If the URI, repository, workspace or MIME type cannot be resolved,
     *                                or the dataset given by opt_geturl cannot be retrieved.
     *
     * @see  <code>IFMETransformationRequest</code> for more information on FME Directives, NM directives,
     * TM directives and Published Parameters
     */
    public void parseHttpQuery(HttpServletRequest request,
                               String userPropCategory)
        throws FMEWebServiceException
    {
        // This first copy of the URL is only for logging. It appends "?" whenever a query string
        // exists, even an empty one.
        StringBuilder sbURI = new StringBuilder(request.getRequestURL());
        String sQS = request.getQueryString();
        if (sQS != null)
        {
            sbURI.append("?");
            sbURI.append(sQS);
        }
        inform(410017, sbURI.toString());
        ServiceURI uri;
        try
        {
            // ServiceURI.from can signal an unusable URI either by throwing
            // IllegalArgumentException or by returning null. Both are reported as NOT_FOUND with
            // the same message.
            uri = ServiceURI.from(request);
        } catch (IllegalArgumentException e) {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410018));
        }
        if (uri == null) {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410018));
        }
        // Also sets repName_ and workspaceName_, which createTransformationRequest needs to be
        // non-empty. This needs serverSession_ from a CORE connection made earlier.
        workspace_ = getRepWorkspace(uri);
        if (workspace_ == null)
        {
            throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410003));
        }

        sbURI = new StringBuilder(request.getRequestURL());
        sQS = request.getQueryString();
        if (sQS != null && !sQS.isEmpty())
        {
            sbURI.append('?');
            sbURI.append(sQS);
        }
        publishedParams_.put(FME_SERVER_REQUEST_URI,  sbURI.toString());

        // Before going through the other parameters delivered in the HTTP Request,
        // sets the mime type of the first writer the Download service should use
        String mimeType = getMimeType(workspace_, userPropCategory, "OUTPUT_WRITER");
        // The MIME type is resolved before parseQueryParams runs, so on a fresh runner opt_writer
        // has not been read yet. The writer choice here therefore comes from the workspace's
        // OUTPUT_WRITER property. parseQueryParams in turn needs this MIME type to decide whether
        // to split BBOX.
        if (mimeType == null)
        {
            throw new FMEWebServiceException(resBundle_.getMessage(410004));
        }
        workspaceProperties_.put(kMimeType, mimeType);

        // Get the ADD_DISPOSITION flag (if available)
        String isDispositionNeeded = Boolean.toString(isDispositionNeeded(mimeType));
        // Stored as the string "true" or "false", so callers read it from the same String map as
        // the MIME type.
        workspaceProperties_.put(kAddDisposition, isDispositionNeeded);

        // logged at warn level so that these benign messages are always logged
        warn(410005, mimeType);
        warn(410006, isDispositionNeeded);

        // Now parse out query parameters from the request
        parseQueryParams(request, mimeType);

        // Must run after parseQueryParams, which fills queryParams_. Every request parameter is
        // published here, including fme_, tm_, nm_ and opt_ ones.
        addQueryParamsPublishedParam();
        // Adds the FME_SERVER_REQUEST_HEADERS published parameter; a JSON failure there only logs
        // a warning.
        parseRequestHeaders(request);

        // parseQueryParams stores opt_ keys lower-cased, so a request parameter spelled Opt_GetURL
        // is found under "opt_geturl".
        String getURL = serviceOptions_.get("opt_geturl");
        String contentType = request.getContentType();
        if (contentType == null)
        {
            contentType = "";
        }
        // Lower-casing makes the form-type checks case-insensitive. A missing Content-Type is
        // treated as empty, which counts as not form-encoded.
        contentType = contentType.toLowerCase();
        // By Java precedence the && terms group first. The condition is true either for a POST or
        // PUT whose content type is neither form-urlencoded nor multipart, or whenever opt_geturl
        // is present, whatever the method. Example: a GET with opt_geturl downloads the URL. A
        // POST with multipart/form-data and no opt_geturl stores nothing.
        if (((request.getMethod().equals("POST")) ||
             (request.getMethod().equals("PUT"))) &&
            (contentType.contains("application/x-www-form-urlencoded") == false) &&
            (contentType.contains("multipart/form-data") == false) ||
            (getURL != null))
        {
             // Falls back to the JVM temp directory when REQUEST_DATA_DIR is unset, does not exist
             // or is not a directory. The File assignment inside the condition runs only when the
             // property is non-null.
             String reqDataDir = propertiesFile_.getProperty("REQUEST_DATA_DIR");
            File requestDir;
            if (reqDataDir == null || !(requestDir = new File(reqDataDir)).exists() || !requestDir.isDirectory())
            {
                reqDataDir = System.getProperty("java.io.tmpdir");
            }
            // An empty list means the workspace names no HTTP_DATASET source with a keyword/suffix
            // pair. In that case the body or URL content is ignored entirely.
            ArrayList<String> datasetSuffix = getHttpDatasetSuffix(workspace_, userPropCategory);
            if (datasetSuffix.size() == 2)
            {
                String datasetName = datasetSuffix.get(0);
                String suffix = datasetSuffix.get(1);

                File tempFile = null;
                boolean reqHasData = false;
                if (getURL != null)
                {
                    String urlParts[] = getURL.split("/");
                    if (urlParts.length > 0)
                    {
                        tempFile = FMEDownloadServiceUtility.createTempFile(reqDataDir, urlParts[urlParts.length - 1]);
                        // reqHasData becomes true only when the download returns without throwing.
                        // Any failure leaves parseHttpQuery with an FMEWebServiceException.
                        writeURLContent(getURL, tempFile.getAbsolutePath());
                        reqHasData = true;
                    }
                }
                else
                {
                    tempFile = FMEDownloadServiceUtility.createTempFile(reqDataDir, suffix);
                    // An empty body returns false, and then no source-dataset directive is added.
                    reqHasData = writePostBodyToFile(request, tempFile.getAbsolutePath());
                }
                if (reqHasData)
                {
                    // The directive key is the source keyword plus "_DATASET", and its value is
                    // the temp file's absolute path. The workspace then reads the uploaded data
                    // instead of its own source dataset setting.
                    fmeDirectives_.put(datasetName + "_DATASET", tempFile.getAbsolutePath());
                }
            }
        }
    }


    /**
     * Extracts all acceptable HTTP headers from the request and adds them to the list of published parameters
     * as a single "FME_SERVER_REQUEST_HEADERS" parameter encoded as a JSON string
     *
     * @param req           The HTTP servlet request.
     */
    private void parseRequestHeaders(HttpServletRequest req)
    {
        try
        {
            // Only header names listed in kAcceptableRequestHeaders are collected. A header absent
            // from the request gives an empty enumeration and is left out. Example: two Accept
            // values a and b give {"Accept":["a","b"]}, while a single value is stored as a plain
            // string.
            JSONObject headers = new JSONObject();

            for (String sName : kAcceptableRequestHeaders)
            {
                JSONArray array = new JSONArray();
                Enumeration<String> enValues = req.getHeaders(sName);

                while (enValues.hasMoreElements())
                {
                    String sValue = enValues.nextElement();
                    array.put(sValue);
                }

                // A single header value is stored as is.
                if (array.length() == 1)
                {
                    headers.put(sName, array.get(0));
                }
                // Multiple header values are stored as a JSONArray.
                else if (array.length() > 0)
                {
                    headers.put(sName, array);
                }
            }

            // The remote connection address is added under the key "remote-addr".
            String sRemoteIP = req.getRemoteAddr();
            // The client address is stored under "remote-addr" only when the container reports
            // one.
            if (sRemoteIP != null)
            {
                headers.put("remote-addr", sRemoteIP);
            }

            // Published as one JSON string. A JSONException logs a warning and leaves the
            // parameter unset instead of failing the request.
            publishedParams_.put(FME_SERVER_REQUEST_HEADERS, headers.toString());
        }
        catch (JSONException e)
        {
            warn(410038);
            return;
        }
    }

    /**
     * Adds all query parameters to the published parameters as a single
     * "FME_SERVER_REQUEST_PARAMETERS" parameter encoded as a JSON string.
     */
    private void addQueryParamsPublishedParam()
    {
        try
        {
            // Builds one JSON object from every query parameter parseQueryParams recorded,
            // prefixes included. A multi-valued parameter appears as its space-joined value.
            JSONObject params = new JSONObject();
            for (Map.Entry<String, String> entry : getQueryParams().entrySet())
            {
                params.put(entry.getKey(), entry.getValue());
            }
            publishedParams_.put(FME_SERVER_REQUEST_PARAMETERS, params.toString());
        }
        catch (JSONException e)
        {
            warn(410039);
            return;
        }
    }

    /**
     * Creates a request to transform a specific workspace.
     *
     * @return Transformation request to transform a specific workspace.
     *
     * @throws FMEWebServiceException If this method is called without
     * parseHttpQuery() or subsection_/repName_/workspaceName_ are not defined.
     *
     * @see #parseHttpQuery(HttpServletRequest, String)
     */
    public IFMETransformationRequest createTransformationRequest()
        throws FMEWebServiceException
    {
        // repName_ and workspaceName_ start as "" and only parseHttpQuery sets them, so calling
        // this first throws. subsection_ comes from ENGINE_SUBSECTION.
        if (subsection_.equals("") || repName_.equals("") || workspaceName_.equals(""))
        {
            throw new FMEWebServiceException(resBundle_.getMessage(410007));
        }

        // Uses the CORE session from connectToServer.
        IFMETransformationRequest request = serverSession_.createTransformationRequest(subsection_, repName_, workspaceName_);
        request.setPublishedParameters(publishedParams_);
        request.setFMEDirectives(fmeDirectives_);
        request.setTMDirectives(tmDirectives_);
        // A comma-separated NM value becomes indexed directives. Example: request parameter
        // nm_topic=a,b sets topic{0}=a and topic{1}=b, while a value without commas sets topic
        // directly. String.split drops trailing empty pieces, so "a,b," still gives two entries.
        for (String nmDirective : nmDirectives_.keySet())
        {
            String value = nmDirectives_.get(nmDirective);
            if (value.contains(","))
            {
                String[] values = value.split(",");
                for (int i = 0; i < values.length; i++)
                {
                    request.setNMDirective(nmDirective + "{" + i + "}", values[i]);
                }
            }
            else
            {
                request.setNMDirective(nmDirective, value);
            }
        }

        return request;
    }

    /**
     * Throw a FMEWebServiceException with a particular message if the input object is null.
     *
     * @param <T>       The type of the object we are checking.
     * @param object    An object we want to test.
     * @param msgNum    The number of the message that we will display in the exception.
     *
     * @throws FMEWebServiceException If the object is null.
     */
    private <T> void throwIfNull(T object, int msgNum) throws FMEWebServiceException
    {
        // Used by transactJob and submitJob to turn a null request or result into an
        // FMEWebServiceException carrying the given message number.
        if (object == null)
        {
            throw new FMEWebServiceException(resBundle_.getMessage(msgNum));
        }
    }

    /**
     * Directs the running of a transformation request.<p>
     *
     * Retrieves a IFMETransformationManager object from the FMEServerSession and then
     * calls the transactJob method on the IFMETransformationManager passing it
     * the input request object.  Returns an object of type IFMETransformationResult
     * encapsulating the status of the transaction and data gained from
     * invoking the transaction.
     *
     * @param request The request that we want to run.
     *
     * @return The result the transformation request.
     *
     * @throws FMEWebServiceException <ul>
     *    <li> request is null.
     *    <li> transform result is null
     *    <li> a FMEServerException occurred during the transform
     *   </ul>
     *
     * @see <code>IFMETransformationResult</code>
     */
    public IFMETransformationResult transactJob(IFMETransformationRequest request)
        throws FMEWebServiceException
    {
        // Runs the request on the CORE session and logs the request's toString first. Server
        // failures arrive wrapped, so callers only need to handle FMEWebServiceException.
        throwIfNull(request, 410008);
        inform(410009, request.toString());
        IFMETransformationResult result;
        try
        {
            // A null result from the manager is rejected just below with its own message number.
            result = serverSession_.getTransformationManager().transactJob(request);
        }
        catch (FMEServerException e)
        {
            throw new FMEWebServiceException(e); // wraps the FMEServerException
        }

        throwIfNull(result, 410010);
        inform(410011, result.getFMEServerResponse());
        return result;
    }


    /**
     * Directs the submitting of a transformation request.<p>
     *
     * Retrieves a IFMETransformationManager object from the FMEServerSession and then
     * calls the submitJob method on the IFMETransformationManager passing it
     * the input request object.  Returns the ID of the submitted job.
     *
     * @param request The job request that we want to submit.
     *
     * @return The job ID.
     *
     * @throws FMEWebServiceException <ul>
     *    <li> request is null.
     *    <li> a FMEServerException occurred during the submission
     *   </ul>
     */
    public long submitJob(IFMETransformationRequest request)
        throws FMEWebServiceException
    {
        // Same preconditions as transactJob, but only the job ID comes back. Any failure throws
        // instead of returning 0.
        throwIfNull(request, 410012);
        inform(410013, request.toString());
        long jobID = 0;

        try
        {
            jobID = serverSession_.getTransformationManager().submitJob(request);
        }
        catch (FMEServerException exp)
        {
            throw new FMEWebServiceException(exp);
        }

        inform(410014, jobID);
        return jobID;
    }


    /**
     * Disconnects from the FME Server.
     * It is important that this is called immediately after finishing servicing
     * the servlet request.
     */
    public void disconnectServer()
    {
        // Both session types are checked in whatever connectToServer produced. A type that was
        // never connected is still null and is passed as null.
        connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.CORE, serverSession_);
        connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.SCHEDULER, schedulerSession_);
    }

    /**
     * Retrieves a list of the output dataset parameter names and description
     * from the workspace and proceeds to set the value to ("!FME_AUTO_DIR_NAME!",
     * using the keyword suffix defined in the propCategory. This change will
     * override the result dataset names in the workspace. This requires
     * the <code>writerKeyword{KEYWORD_SUFFIX}</code> property tag to be defined on the FME workspace.
     *
     * @param request The transformation request we want to modify.
     *
     * @param propCategory  The user parameter name for the writer.
     *
     * @param propName  The user parameter value for the writer.
     *
     * @throws FMEWebServiceException if there are no keywords
     *
     * @see IFMETransformationRequest#setFMEDirective(String, String)
     */
   public void overrideDestinationDatasets(IFMETransformationRequest request,
                                           String propCategory,
                                           String propName)
       throws FMEWebServiceException
   {

       // Uses the main output directory token. The notification variant uses a separate "_nw"
       // directory.
       overrideDestinationDatasets(request, propCategory, propName, "!FME_AUTO_DIR_NAME!");
   }

   /**
    * Retrieves a list of the output dataset parameter names and description
    * from the workspace and proceeds to set the value to ("!FME_AUTO_DIR_NAME!_nw",
    * using the keyword suffix defined in the propCategory. This change will override
    * the result dataset names in the workspace. This requires
    * the <code>writerKeyword{KEYWORD_SUFFIX}</code> property tag to be defined on the FME workspace.
    *
    * @param request The transformation request we want to modify.
    *
    * @param propCategory  The user parameter name for the writer.
    *
    * @param propName  The user parameter value for the writer.
    *
    * @throws FMEWebServiceException if there are no keywords
    *
    * @see IFMETransformationRequest#setFMEDirective(String, String)
    */
  public void overrideDestinationDatasetsNW(IFMETransformationRequest request,
                                            String propCategory,
                                            String propName)
      throws FMEWebServiceException
  {
      // The "_nw" directory keeps notification-writer output apart from the main output.
      // setOutputTopicNotifications calls this for NOTIFICATION_WRITER datasets.
      overrideDestinationDatasets(request, propCategory, propName, "!FME_AUTO_DIR_NAME!_nw");
  }

  /**
   * Retrieves a list of the output dataset parameter names and description
   * from the workspace and proceeds to set the value to (autoDirName, using the keyword suffix defined in the propCategory
   * when they are valid. This change will override the result dataset names in the workspace.
   * This requires the <code>writerKeyword{KEYWORD_SUFFIX}</code> property tag to be defined on the FME workspace.
   *
   * @param request The transformation request we want to modify.
   *
   * @param propCategory  The user parameter name for the writer.
   *
   * @param propName  The user parameter value for the writer.
   *
   * @param autoDirName Name of the directories where the output files will be written to.
   *
   * @throws FMEWebServiceException if there are no keywords
   *
   * @see IFMETransformationRequest#setFMEDirective(String, String)
   */
  public void overrideDestinationDatasets(IFMETransformationRequest request,
                                          String propCategory,
                                          String propName,
                                          String autoDirName)
      throws FMEWebServiceException
  {
      // The flat list alternates keyword and suffix across all destination datasets, for example
      // [W1, out.shp, W2, report.csv]. The loop below steps by two, so it assumes each dataset
      // adds whole pairs. Only the writers getOutputWriters selects are redirected.
      ArrayList<String> keywordSuffixPairs = getWriterKeywordSuffix(workspace_);
      ArrayList<String> outputWriters = getOutputWriters(workspace_, propCategory, propName);


      // Thrown only when no destination dataset has KEYWORD_SUFFIX values. If pairs exist but none
      // matches a selected writer, nothing is overridden and no error is raised.
      if (keywordSuffixPairs.size() == 0)
      {
          throw new FMEWebServiceException(resBundle_.getMessage(410015));
      }

      String writerKeyword;
      // The index + 1 < size test skips a trailing keyword that has no suffix.
      for (int index = 0; index + 1 < keywordSuffixPairs.size(); index = index + 2)
      {
          writerKeyword = keywordSuffixPairs.get(index);
          if (outputWriters.contains(writerKeyword))
          {
              String destDataset;
              String suffix = keywordSuffixPairs.get(index + 1);
              String fileSeparator = System.getProperty("file.separator");

              // The suffix is decoded with WWJDParser.wwjdDecode and then stripped of characters
              // illegal in file names; a suffix left empty becomes "dataset". Example: suffix
              // "out.shp" with the default directory gives "!FME_AUTO_DIR_NAME!/out.shp" where the
              // separator is "/".
              suffix = WWJDParser.wwjdDecode(suffix);
              suffix = FileUtil.stripIllegalFilenameCharacters(suffix);

              if (suffix.isEmpty())
              {
                  suffix = "dataset";
              }
              destDataset = autoDirName + fileSeparator + suffix;

              // Overrides the writer's output location through its KEYWORD_DATASET FME directive
              // on the request.
              request.setFMEDirective(writerKeyword + "_DATASET", destDataset);
          }
      }

      // Runs even when no writer matched. Every DestDataset parameter with an empty default
      // therefore still gets "placeholder".
      fixDestDatasetParams(request, workspace_);     // this is in here since all instances using this must use this
  }


  /**
   * Determines if output topics configured if output notification writers are present in workspace.
   *
   * @param propAccess workspace propperty accessor.
   *
   * @param userPropCategory  The user parameter name for the writer.
   *
   * @return true if the output topic is not empty or null and the writer is present.
   */
  private boolean hasOutputTopicsAndWriters(IFMEPropertyAccessor propAccess,
                                            String userPropCategory)
  {
      // Either topic list being non-empty is enough, but at least one NOTIFICATION_WRITER dataset
      // must also be selected. A non-empty opt_writer service option replaces the workspace
      // property inside getOutputWriters, so it decides the notification writers here too.
      String successTopics = propAccess.getProperty(userPropCategory, "SUCCESS_TOPICS");
      String failureTopics = propAccess.getProperty(userPropCategory, "FAILURE_TOPICS");
      List<String> writers = getOutputWriters(workspace_, userPropCategory, "NOTIFICATION_WRITER");

      boolean hasOutputTopics = ((!(StringProcessor.isNullOrEmpty(successTopics))) || (!(StringProcessor.isNullOrEmpty(failureTopics))));
      boolean hasOutputWriters = !writers.isEmpty();

      return hasOutputTopics && hasOutputWriters;
  }

  /**
   * If output topics and notification writers are present, overrides the notification
   * writer datasets to be written below "!FME_AUTO_DIR_NAME!_nw".
   * If success topic/s is/are defined on the fmws, these will be set as the value of a NM directive where n range is {0, size (jobsuccess_topic)}.
   * Similarly, if failure topics defined on the fmws, these will be set as the value of a NM directive where n range is {0, size (jobfailure_topic)},
   * otherwise it will be defaulted to the value of the defaultJobSuccessTopic/defaultJobFailureTopic parameter.
   * This requires the <code>notification_writer{KEYWORD_SUFFIX}</code> property tag
   * to be defined on the fmw.
   *
   * @param request The transformation request we want to modify.
   *
   * @param userPropCategory  The user parameter name for the writer.
   *
   * @param defaultJobSuccessTopic  The default job's success topic.
   *
   * @param defaultJobFailureTopic  The default job's failure topic/s.
   *
   *
   * @throws FMEWebServiceException if there are no keywords
   *
   * @see IFMETransformationRequest#setFMEDirective(String, String)
   */
  public void setOutputTopicNotifications(IFMETransformationRequest request,
                                          String userPropCategory,
                                          String defaultJobSuccessTopic,
                                          String defaultJobFailureTopic) throws FMEWebServiceException
  {
      // Requires workspace_ from parseHttpQuery. Workspace topics take precedence. The default
      // topic parameters are used only when the workspace gives no usable topic and the request
      // has no matching nm_ parameter.
      IFMEPropertyAccessor properties = workspace_.getPropertyAccessor();
      String successTopics;
      String failureTopics;
      List<String> successTopicsList = null;
      List<String> failureTopicsList = null;

      if (hasOutputTopicsAndWriters(properties, userPropCategory))
      {
          // Can throw when the workspace has no KEYWORD_SUFFIX values at all.
          overrideDestinationDatasetsNW(request, userPropCategory, "NOTIFICATION_WRITER");
      }

      successTopics = properties.getProperty(userPropCategory, "SUCCESS_TOPICS");
      if (successTopics != null && !successTopics.isEmpty())
      {
          // More than one topic becomes indexed NM directives: topics A and B set
          // jobsuccess_topic{0}=A and jobsuccess_topic{1}=B. Exactly one non-empty topic sets
          // plain jobsuccess_topic. Anything else resets the list to null, which triggers the
          // fallback below.
          successTopicsList = StringProcessor.sdfStringToList(successTopics);
          if (successTopicsList.size() > 1)
          {
              for (int i = 0; i < successTopicsList.size(); i++)
              {
                  String idx = '{' + String.valueOf(i) + '}';
                  request.setNMDirective("jobsuccess_topic" + idx, successTopicsList.get(i));
              }
          }
          else if (successTopicsList.size() == 1 && !successTopicsList.get(0).isEmpty())
          {
              request.setNMDirective("jobsuccess_topic", successTopicsList.get(0));
          }
          else
          {
              successTopicsList = null;
          }
      }

      boolean hasDirectiveNotifNMJobSuccessTopic;

      if (successTopicsList == null)
      {
          // invalidated or no topic from input parameters therefore use configuration parameters
          boolean hasConfigPropNotifJobSuccess = hasConfigProp(defaultJobSuccessTopic);
          // nmDirectives_ keys have the nm_ prefix removed, so a request parameter
          // nm_jobsuccess_topic appears here as jobsuccess_topic and blocks the configured
          // default.
          hasDirectiveNotifNMJobSuccessTopic = getNMDirectives().containsKey("jobsuccess_topic");

          // The topic should be configured through configuration parameter if and only if
          // the jobsuccess_topic NM directive isn't in the input parameter list.
          if (hasConfigPropNotifJobSuccess && !hasDirectiveNotifNMJobSuccessTopic)
          {
              // Example: no SUCCESS_TOPICS on the workspace, no nm_jobsuccess_topic in the request
              // and a non-empty default give jobsuccess_topic set to that default.
              request.setNMDirective("jobsuccess_topic", defaultJobSuccessTopic);
          }
      }

      failureTopics = properties.getProperty(userPropCategory, "FAILURE_TOPICS");
      if (failureTopics != null && !failureTopics.isEmpty())
      {
          // Applies the same single, indexed or invalid rules as the success topics, to
          // FAILURE_TOPICS and jobfailure_topic.
          failureTopicsList = StringProcessor.sdfStringToList(failureTopics);
          if (failureTopicsList.size() > 1)
          {
              for (int i = 0; i < failureTopicsList.size(); i++)
              {
                  String idx = '{' + String.valueOf(i) + '}';
                  request.setNMDirective("jobfailure_topic" + idx, failureTopicsList.get(i));
              }
          }
          else if (failureTopicsList.size() == 1 && !failureTopicsList.get(0).isEmpty())
          {
              request.setNMDirective("jobfailure_topic", failureTopicsList.get(0));
          }
          else
          {
              failureTopicsList = null;
          }
      }

      // only do this if failureTopicsList is invalid or empty
      if (failureTopicsList == null)
      {
          // invalidated or no topic from input parameters therefore use configuration parameters
          boolean hasDirectiveNotifNMJobFailureTopic;
          boolean hasConfigPropNotifJobFailure = hasConfigProp(defaultJobFailureTopic);
          // As for success, a request parameter nm_jobfailure_topic (prefix removed) suppresses
          // the configured default.
          hasDirectiveNotifNMJobFailureTopic = getNMDirectives().containsKey("jobfailure_topic");

          // The topic should be configured through configuration parameter if and only if
          // the jobfailure_topic NM directive isn't in the input parameter list.
          if (hasConfigPropNotifJobFailure && !hasDirectiveNotifNMJobFailureTopic)
          {
              request.setNMDirective("jobfailure_topic", defaultJobFailureTopic);
          }
      }
  }

  /**
   * Determine if the configuration property found in the properties file for the job success
   * or failure topic is valid or not. If the configProp string is invalid, it's considered as missing.
   *
   * @param configProp The configuration property that we want to test.
   *
   * @return true if the configuration property found in the properties file for the job success
   * or failure topic is valid.
   */
  private boolean hasConfigProp(String configProp)
  {
      // Null and the empty string both count as missing. A value of only whitespace counts as
      // present.
      return !(configProp == null || configProp.length() == 0);
  }


  /**
   * Gets the Workspace Parameters map which includes the MIME type
   * information of the output dataset and whether a content disposition
   * is needed.
   *
   * @return Workspace properties.
   *
   * @see #parseHttpQuery(HttpServletRequest, String)
   */
  public Map<String, String> getWorkspaceProperties()
  {
      // parseHttpQuery fills this map with MIME_TYPE and ADD_DISPOSITION; the field itself is
      // returned.
      return workspaceProperties_;
  }


  /**
   * Gets a Map of all FME Server parameters passed to the Download Service.
   *
   * @return Map of FME Server parameter and its value.
   *
   * @see #parseHttpQuery(HttpServletRequest, String)
   */
  public Map<String, String> getParameters()
  {
      // Returns the map that createTransformationRequest hands to the request. Changes made
      // through it before that call reach the request.
      return publishedParams_;
  }


  /**
   * Gets a Map of all NM directives found in the HTTP Request; keyword and value pair.
   *
   * @return Map containing the NM keyword and value.
   *
   * @see #parseHttpQuery(HttpServletRequest, String)
   */
  public Map<String, String> getNMDirectives()
  {
      // Keys lack the nm_ prefix. Values are the raw strings, before createTransformationRequest
      // splits them on commas.
      return nmDirectives_;
  }


  /**
   * Gets a Map of all query parameters found in the HTTP Request; keyword and value pair.
   *
   * @return Map containing the query param keyword and value.
   *
   * @see #parseHttpQuery(HttpServletRequest, String)
   */
  public Map<String, String> getQueryParams()
  {
      // Keys keep their original spelling and any prefix. Multi-valued parameters hold their
      // space-joined value.
      return queryParams_;
  }


  /**
   * Gets the map of Download service options. A service option is any
   * HTTP Request parameter prefixed with <code>opt_</code>
   *
   * @return Map of service option and its value.
   */
  public Map<String, String> getServiceOptions()
  {
      // Keys are lower-cased and keep the opt_ prefix, for example "opt_showresult" or
      // "opt_writer".
      return serviceOptions_;
  }

  /**
   * Gets the name of the the workspace.
   *
   * @return The name of the workspace.
   */
  public String getWorkspaceName()
  {
      return workspaceName_;
  }

  /**
   *
   * @return The name of the repository.
   */
  public String getRepositoryName()
  {
      return repName_;
  }

  /**
   * Gets the workspace object (an interface on the FMW) managed by the
   * FME Server.
   *
   * @return Workspace managed by the FME Server.
   */
  public IFMEWorkspace getWorkspace()
  {
      return workspace_;
  }

  /**
   * Gets the session connected to the FME Server core.
   *
   * @return The #IFMEServerSession used to connect to the FME Server.
   */
  public IFMEServerSession getServerSession()
  {
      return serverSession_;
  }

  /**
   * Gets the session connected to the FME Server scheduler.
   *
   * @return The #IFMEServerSession used to connect to the FME Server scheduler.
   */
  public IFMEServerSession getSchedulerSession()
  {
      return schedulerSession_;
  }

  /**
   * Gets the resource bundle for client common message resources.
   *
   * @return The resource bundle for client common message resources.
   */
  public IFMEResourceBundle getResourceBundle()
  {
      return resBundle_;
  }



  /**
   * Handles an FMEServerException.  Sets status in the servlet
   * response to 401 Not Authorized or 500 Internal Server Error as appropriate.
   * It also asks for client credentials on HTTP Basic Authentication
   * for Authentication and Authorization exceptions, if the client
   * did not specify a token.
   *
   * @param ex An FME Server exception.
   * @param req The HTTP servlet request.
   * @param resp The HTTP servlet response.
   * @param response The incrementally built response message that is
   *        be sent back to servlet client.
   *
   * @throws ServletException If a response needs to be sent to servlet client, but challenge failed.
   * @throws ServiceResponseException If there's an exception to add data to the servlet response.
   */
  public void handleServerException(FMEServerException ex,
                                    HttpServletRequest req,
                                    HttpServletResponse resp,
                                    IServiceResponse response)
      throws ServletException, ServiceResponseException
  {

      // Authentication and authorization failures are treated alike. The token is read again from
      // the request here, not taken from token_.
      if (ex.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHENTICATION ||
          ex.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION)
      {
          String token = FMEDownloadServiceUtility.getRequestParameter(req, "token");
          if (token == null || token.length() == 0)
          {
              // Without a token, the client is asked for Basic credentials and no failure body or
              // status is written here, because a retry with credentials may succeed.
              warn(410016);
                  try
                  {
                      HTTPBasicAuthentication.challenge(resp);
                  }
                  catch (IOException e)
                  {
                      throw new ServletException(e);
                  }
              // Return here since if credentials were not provided, the error could be recoverable.
              return;
          }
          // This "continues" execution for the cases where a token was provided but it could not be used.
          response.addChild("statusInfo", "status", "failure");
          response.addChild("statusInfo", "message", ex.getMessage());
          // With a token, the failure is reported as 401 with the server's message in statusInfo.
          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED); //It might work with extra privileges
      }
      else
      {
          response.addChild("statusInfo", "status", "failure");
          response.addChild("statusInfo", "message", ex.getMessage());
          // Every other server failure becomes 500 with the exception message.
          response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
  }


  /**
   * Handles a FMEWebServiceException.  Set status in servlet response.
   * If the FMEWebServiceException is of the unauthorized type and the client
   * did not specify a token, it also asks for client credentials on HTTP Basic Authentication.
   *
   * @param ex A Web Service exception.
   * @param req The HTTP servlet request.
   * @param resp The HTTP servlet response.
   * @param response The incrementally built response message that is
   *        be sent back to servlet client.
   *
   * @throws ServletException If a response needs to be sent to servlet client, but challenge failed.
   * @throws ServiceResponseException If there's an exception to add data to the servlet response.
   */
  public void handleWebServiceException(FMEWebServiceException ex,
                                        HttpServletRequest req,
                                        HttpServletResponse resp,
                                        IServiceResponse response)
      throws ServletException, ServiceResponseException
  {
      // Only UNAUTHORIZED gets the challenge logic, with the same token rule as
      // handleServerException.
      if (ex.getExceptionType() == FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED)
      {
          String token = FMEDownloadServiceUtility.getRequestParameter(req, "token");
          if (token == null || token.length() == 0)
          {
              warn(410016);
              try
              {
                  HTTPBasicAuthentication.challenge(resp);
              }
              catch (IOException e)
              {
                  throw new ServletException(e);
              }
              // Return here since if credentials were not provided, the error could be recoverable.
              return;
          }
          // This "continues" execution for the cases where a token was provided but it could not be used.
          response.addChild("statusInfo", "status", "failure");
          response.addChild("statusInfo", "message", ex.getMessage());
          response.setStatus(HttpServletResponse.SC_UNAUTHORIZED); //It might work with extra privileges
      }
      else
      {
          response.addChild("statusInfo", "status", "failure");
          response.addChild("statusInfo", "message", ex.getLocalizedMessage());
          // For other types, the exception sets the HTTP status on the response from its own type.
          // The body uses the localized message.
          ex.setStatus(response);
      }
  }

  /**
   * The method iterates across all published params in the
   * workspace.  If a param name starts with "DestDataset"
   * and its default value is "", then this method sets the
   * published parameter to "placeholder" in the request, so that
   * the parameter has a non-empty value.
   *
   * @param request The transformation request to modify.
   * @param ws The workspace that we are transforming.
   *
   * @see <code>IFMETransformationRequest.setPublishedParameter(String, String)</code>
   *
   */
  private void fixDestDatasetParams(IFMETransformationRequest request,
                                    IFMEWorkspace ws)
  {
      // Example: DestDataset_SHAPE with default "" gets "placeholder", while a DestDataset
      // parameter with a non-empty default is left alone. The name test is a case-sensitive prefix
      // match.
      ArrayList<IFMEParameter> publishedParams = ws.getParameters();
      for (IFMEParameter param : publishedParams)
      {
          String paramName = param.getName();
          String paramValue = param.getDefaultValue();
          if (paramName.startsWith("DestDataset") && paramValue.equals(""))
          {
              request.setPublishedParameter(paramName, "placeholder");
          }
      }
  }

  /**
   * Extracts a set of name-value pairs from the parameters
   * of the HTTP servlet request object.
   *
   * Each of the request parameters should meet one of the following criteria:
   *    - starts with "fme_"  (FME directive)
   *    - starts with "tm_"  (TM directive)
   *    - starts with "nm_"  (NM directive in Notification Service)
   *    - starts with "opt_"  (Download Service directive)
   *    - matches a published parameter in the FME workspace
   *    - all other request parameters are ignored.
   *
   *<p>
   * @param req The HTTP servlet request.
   *
   * @param mimetype The MIME type of the output.
   */
  private void parseQueryParams(HttpServletRequest req,
                                String mimetype)
  {
      // Only the key set matters: the empty values are never read, and containsKey below decides
      // whether a name is a workspace parameter.
      Map<String, String> wsParamsMap = new HashMap<String, String>();

      for (IFMEParameter param : workspace_.getParameters())
      {
          wsParamsMap.put(param.getName(), "");
      }

      Enumeration<?> name = req.getParameterNames();

      while (name.hasMoreElements())
      {
          String param = (String) name.nextElement();
          // Multiple values are joined with single spaces, so ?a=1&a=2 gives "1 2".
          String[] values = req.getParameterValues(param);

          String value;
          if (values.length == 1)
          {
              value = values[0];
          }
          else
          {
              StringBuilder sb = new StringBuilder();
              for (String item : values)
              {
                  sb.append(item).append(" ");
              }
              value = sb.toString().trim();
          }

          // Applies to any parameter whose name contains "URLEncoded". Servlet form decoding turns
          // '+' into a space, and this puts the '+' back, so a raw value a+b is kept as "a+b".
          // Literal spaces are also turned into '+'.
          if (param.contains("URLEncoded"))
          {
              value = value.replace(' ', '+');
          }

          // Every parameter is recorded before routing, so FME_SERVER_REQUEST_PARAMETERS sees all
          // of them.
          queryParams_.put(param, value);

          String paramLC = param.toLowerCase();

          //
          // Test whether parameter is an FME_, TM_, NM_, and opt_.
          // If any of these, then strip off the prefix, and
          // put in the appropriate directive map.
          // None of these prefixes are case-sensitive.
          //
          if (paramLC.startsWith(kFMEPrefix))
          {
            // The prefix is matched on the lower-cased copy but cut from the original name.
            // FME_Foo and fme_Foo both become the directive "Foo", with the rest of the name's
            // case kept.
            param = param.substring(kFMEPrefix.length());

            fmeDirectives_.put(param, value);
            continue;
          }
          else if (paramLC.startsWith(kTMPrefix))
          {
            param = param.substring(kTMPrefix.length());

            tmDirectives_.put(param, value);
            continue;
          }
          else if (paramLC.startsWith(kNMPrefix))
          {
            param = param.substring(kNMPrefix.length());

            nmDirectives_.put(param, value);
            continue;
          }
          else if (paramLC.startsWith(kOPTPrefix))
          {
            // Unlike the other prefixes, opt_ keys are stored lower-cased, with the prefix kept.
            serviceOptions_.put(paramLC, value);
            continue;
          }
          else if (("application/vnd.google-earth.kml+xml".equals(mimetype) || "application/vnd.google-earth.kmz".equals(mimetype)) &&
                   param.equalsIgnoreCase("BBOX"))
          {
              // Only for the KML and KMZ MIME types is BBOX "w,s,e,n" split into four published
              // parameters. Any other number of parts is ignored. There is no continue, so BBOX is
              // also published under its own name if the workspace declares that name.
              String[] coords = value.split(",");
              if (coords.length == 4)
              {
                  publishedParams_.put("bboxWest", coords[0]);
                  publishedParams_.put("bboxSouth", coords[1]);
                  publishedParams_.put("bboxEast", coords[2]);
                  publishedParams_.put("bboxNorth", coords[3]);
              }
          }

          // Only names the workspace declares, matched exactly, become published parameters. Other
          // parameters stay only in queryParams_.
          if (wsParamsMap.containsKey(param))
          {
              // bbox values already set from a BBOX parameter are not overridden
              if ("bboxWest".equalsIgnoreCase(param)  ||
                  "bboxEast".equalsIgnoreCase(param)  ||
                  "bboxNorth".equalsIgnoreCase(param) ||
                  "bboxSouth".equalsIgnoreCase(param))
              {
                  // An explicit bbox value is skipped if the key is already set. A four-part BBOX
                  // later in the enumeration still overwrites it, so BBOX wins over explicit
                  // values in either order.
                  if (!publishedParams_.containsKey(param))
                  {
                      publishedParams_.put(param, value);
                  }
              }
              else
              {
                  publishedParams_.put(param, value);
              }
          }
      }

  }

  /**
   * Gets the workspace corresponding to the parsed URI.  If the repository
   * or workspace names from the URI do not exist, the not found
   * type of FMEWebServiceException is thrown.
   *
   * @param uri The ServiceURI to extract the workspace from.
   *
   * @return The workspace object.
   *
   * @throws FMEWebServiceException If the repository manager, repository or workspace
   *                                cannot be found, or the server fails.
   */
  private IFMEWorkspace getRepWorkspace(ServiceURI uri) throws FMEWebServiceException
  {
      // Set before the lookups, so they hold the URI's names even when the lookup then fails.
      repName_ = uri.repository;
      workspaceName_ = uri.workspace;

      try
      {
          // Requires the CORE session; getRepWorkspace is reached only through parseHttpQuery
          // after connectToServer.
          IFMERepositoryManager repoMan = serverSession_.getRepositoryManager();

          if (repoMan == null)
          {
              throw new FMEWebServiceException(resBundle_.getMessage(410019));
          }
          IFMERepository rep = repoMan.getRepository(uri.repository);

          // This can happen if the user passes a non-existent repository
          if (rep == null)
          {
              throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                               resBundle_.getMessage(410020, repName_));
          }
          IFMEWorkspace workspace = rep.getWorkspace(uri.workspace);

          // this can happen if the user tries to pass a non-existent workspace
          if (workspace == null)
          {
              throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND,
                                               resBundle_.getMessage(410021, workspaceName_));
          }
          return workspace;
      }
      catch (FMEServerException exp)
      {
          // Server-side lookup failures are wrapped so parseHttpQuery throws only
          // FMEWebServiceException.
          throw new FMEWebServiceException(exp);
      }
  }


  /**
   * Gets the MIME type of the selected output writer of the workspace.
   *
   * @param ws The workspace object from which we will extract the mime type.
   *
   * @param userPropCategory   The user property category for the writer.
   *
   * @param userPropName The user property name for writer selection.
   *
   * @return MIME type of the output, or null if there is no workspace.
   */
  private String getMimeType(IFMEWorkspace ws, String userPropCategory, String userPropName)
  {
      if (ws == null)
      {
          return null;
      }

      // Download service does not support multiple output writers.
      ArrayList<String> outputWriters = getOutputWriters(workspace_, userPropCategory, userPropName);
      ArrayList<IFMEDataset> destDatasets = ws.getDestinationDatasets();
      String mimeType = "application/octet-stream";

      // With exactly one selected writer, the destination dataset whose first KEYWORD_SUFFIX value
      // equals the writer name supplies the MIME property. If none matches, the result stays
      // application/octet-stream. With zero or several writers, a workspace with a single
      // destination dataset is used instead; otherwise the result is octet-stream.
      if (outputWriters.size() == 1)
      {
          String outputWriter = outputWriters.get(0);
          for (IFMEDataset destDataset : destDatasets)
          {
              IFMEPropertyAccessor propAcc = destDataset.getPropertyAccessor();
              ArrayList<String> keywordSuffix = propAcc.getAllProperties("KEYWORD_SUFFIX");
              if (keywordSuffix.size() == 0)
                  continue;

              String keyword = keywordSuffix.get(0);
              if (outputWriter.equals(keyword))
              {
                  // METAFILE_PARAMETER/MIME_TYPE holds either one MIME type or alternating
                  // extension and type tokens, optionally ending in ADD_DISPOSITION; extractMime
                  // resolves it.
                  String mimeTypeProp = propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE");
                  mimeType = extractMime(mimeTypeProp, keywordSuffix);
                  return mimeType;
              }
          }
      }
      else if (destDatasets.size() == 1)
      {
          // Fall back to least common denominator.
          IFMEPropertyAccessor propAcc = destDatasets.get(0).getPropertyAccessor();
          mimeType = extractMime(propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE"),
                                 propAcc.getAllProperties("KEYWORD_SUFFIX"));
      }

      return mimeType;
  }


  /**
   * Extract the mime type from a string of alternating file extensions
   * and mime types.  The mime type following the first extension that
   * matches the extension of a keyword suffix is returned.  A string
   * holding a single mime type is returned as is.
   *
   * @param mimeTypeString the mime type string, optionally ending in ADD_DISPOSITION.
   *
   * @param keywordSuffixPairs the keyword suffix values of the writer.
   *
   * @return the mime type of the writer.
   */
  private String extractMime(String mimeTypeString,
                             ArrayList<String> keywordSuffixPairs)
  {
      // If no mime type info exists on the FMW the generic mime type is used.
      if (mimeTypeString == null || mimeTypeString.length() == 0)
      {
          return "application/octet-stream";
      }

      // Removes the trailing marker so it is not taken for a token. isDispositionNeeded reads the
      // raw property for it separately.
      if (mimeTypeString.endsWith("ADD_DISPOSITION"))
      {
          int iLastIndex = mimeTypeString.indexOf("ADD_DISPOSITION");
          mimeTypeString = mimeTypeString.substring(0, iLastIndex);
          mimeTypeString = mimeTypeString.trim();
      }

      // Example: ".gml text/xml .zip application/zip" with values [GML, out.zip]. "GML" has no dot
      // and is skipped. "out.zip" gives ".zip", ".gml" does not start with it, and ".zip" does, so
      // "application/zip" is returned.
      String[] inputArray = mimeTypeString.split(" ");
      if (inputArray.length > 1)
      {
          for (String suffix : keywordSuffixPairs)
          {
              if (suffix.contains("."))
              {
                  // Only the text from the last dot counts, so "a.tar.gz" gives ".gz". The token
                  // test is startsWith, so ".gz" would also match a token ".gzip".
                  suffix = suffix.substring(suffix.lastIndexOf('.'));
                  for (int i = 0; (i + 1) < inputArray.length; i = i + 2)
                  {
                      if (inputArray[i].startsWith(suffix))
                      {
                          return inputArray[i + 1];
                      }
                  }
              }
          }

          // Several tokens with no extension match fall back to the generic type.
          return "application/octet-stream";
      }

      // A single token is returned as is, after any ADD_DISPOSITION marker was trimmed off.
      return mimeTypeString;
  }


  /**
   * For each FMEDataSet found in the workspace, it collects
   * the values of the KEYWORD_SUFFIX property, which form an alternating
   * list of writer keyword and suffix.
   *
   * If no KEYWORD_SUFFIX property exists on any destination dataset
   * the output list will be empty.
   *
   * @param ws The workspace in which we want to find the writer keyword suffixes.
   *
   * @return The output writer keyword suffix.  Returned as ArrayList<String>
   */
  private ArrayList<String> getWriterKeywordSuffix(IFMEWorkspace ws)
  {
     // Values from every destination dataset are concatenated in dataset order. Datasets without
     // the property add nothing.
     ArrayList<String> output = new ArrayList<String>();

     ArrayList<IFMEDataset> fmeDestDatasets = ws.getDestinationDatasets();

     for (IFMEDataset fmeDataset : fmeDestDatasets)
     {
       IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();
       output.addAll(propAcc.getAllProperties("KEYWORD_SUFFIX"));
     }

     return output;
  }


  /**
   * Determines the need of content-disposition header depending on the
   * Mime Type requested and the METAFILE_PARAMETER on the fmw.
   *
   * If mimeType is null or application/zip, a content disposition
   * header is needed.
   *
   * @param mimeType The mimetype to find disposition info for.
   *
   * @return flag to indicate whether a disposition is needed (<code>true</code>)
   * for a particular mimetype
   */
  private boolean isDispositionNeeded(String mimeType)
  {
      boolean needDisposition = false;

      // Null or application/zip always needs a disposition. Otherwise the first destination
      // dataset whose MIME property contains the type as a substring decides, by whether that
      // property ends with ADD_DISPOSITION. Example: ".csv text/csv ADD_DISPOSITION" for text/csv
      // gives true; no dataset mentioning the type gives false.
      if (mimeType == null || mimeType.equals("application/zip") == true)
      {
        needDisposition = true;

        return (needDisposition);
      }

      ArrayList<IFMEDataset> dest = workspace_.getDestinationDatasets();

      for (IFMEDataset aDest : dest)
      {
          IFMEPropertyAccessor propAcc = aDest.getPropertyAccessor();

          String mimeTypeProp = propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE");
          if (mimeTypeProp != null && mimeTypeProp.contains(mimeType))
          {
              if (mimeTypeProp.endsWith("ADD_DISPOSITION"))
              {
                  needDisposition = true;
              }

              // only the first destination dataset with this mimetype is considered
              return (needDisposition);
          }
      }

      return (needDisposition);
  }

  /**
   * @param workspace the workspace to get destination datasets from.
   *
   * @param propCategory the user parameter name for the writer.
   *
   * @param propName the user parameter name for writer selection.
   *
   * @return a filtered list of the input workspace's destination datasets.
   */
  public List<IFMEDataset> getDestinationDatasets (IFMEWorkspace workspace, String propCategory, String propName) {
      // A non-empty opt_writer service option (comma-separated) wins over the workspace property
      // (space-separated). Entries are not trimmed, so "A, B" yields "A" and " B".
      String outputWriterParam = serviceOptions_.get("opt_writer");
      String delimiter = ",";
      if (StringUtils.isEmpty(outputWriterParam))
      {
          IFMEPropertyAccessor properties = workspace.getPropertyAccessor();
          outputWriterParam = properties.getProperty(propCategory, propName);
          delimiter = " ";
      }

      // "All" selects every destination dataset; otherwise the name of each
      // destination dataset is compared against the listed output writers.
      boolean allOutputWriters = "All".equalsIgnoreCase(outputWriterParam);
      // "All" in either source, in any case, selects every destination dataset. An empty or absent
      // value selects none.
      Set<String> outputWriters = new HashSet<String>();
      if (StringUtils.isNotEmpty(outputWriterParam))
      {
          outputWriters.addAll(Arrays.asList(outputWriterParam.split(delimiter)));
      }

      List<IFMEDataset> datasets = new ArrayList<IFMEDataset>();
      for (IFMEDataset dataset : workspace.getDestinationDatasets())
      {
          // Dataset names are compared exactly against the listed writers, and the workspace's
          // dataset order is kept.
          if (allOutputWriters || outputWriters.contains(dataset.getName()))
          {
              datasets.add(dataset);
          }
      }
      return datasets;
  }

  /**
   * @param workspace the workspace to get the output writers from.
   * @param propCategory the user parameter name for the writer.
   * @param propName the user parameter name for writer selection.
   *
   * @return list of all output writers that will be used, as fully qualified dataset names.
   */
  private ArrayList<String> getOutputWriters(IFMEWorkspace workspace, String propCategory, String propName) {
      // Returns just the names of the datasets getDestinationDatasets selects, in the same order.
      ArrayList<String> outputWriters = new ArrayList<String>();
      for (IFMEDataset dataset : getDestinationDatasets(workspace, propCategory, propName))
      {
          outputWriters.add(dataset.getName());
      }
      return outputWriters;
  }

  /**
   * Retrieves Http Source dataset from the workspace user property
   * HTTP_DATASET associated with the input propCategory the user parameter name.
   *
   * @param workspace The workspace to retrieve HTTP datasets.
   *
   * @param propCategory The user parameter name for the writer.
   *
   * @return <code>ArrayList&lt;String&gt;</code> containing the HTTP source dataset name and extension
   */
  private ArrayList<String> getHttpDatasetSuffix(IFMEWorkspace workspace, String propCategory)
  {
      ArrayList<String> datasetSuffix = new ArrayList<String>();
      IFMEPropertyAccessor properties = workspace.getPropertyAccessor();

      String httpDatasetKeyword = "";

      ArrayList<String> allCategories = properties.getAllPropertyCategories();
      // The HTTP_DATASET property is read only when the workspace defines the caller's category;
      // otherwise the result is empty.
      if (allCategories.contains(propCategory))
      {
          String httpDatasetProp = properties.getProperty(propCategory, "HTTP_DATASET");
          if ((httpDatasetProp != null) && !(httpDatasetProp.equals("")))
          {
              httpDatasetKeyword = httpDatasetProp;
          }
      }

      if (httpDatasetKeyword.length() > 0)
      {
          ArrayList<IFMEDataset> sourceDatasets = workspace.getSourceDatasets();
          for (IFMEDataset fmeDataset : sourceDatasets)
          {
              IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();

              ArrayList<String> keywordSuffix = propAcc.getAllProperties("KEYWORD_SUFFIX");
              // Takes the first source dataset that has at least two KEYWORD_SUFFIX values and
              // whose first value equals the HTTP_DATASET keyword. It returns [keyword, suffix],
              // or an empty list. Example: HTTP_DATASET=SRC and values [SRC, in.csv] give [SRC,
              // in.csv].
              if (keywordSuffix.size() > 1)
              {
                  if ((httpDatasetKeyword.equals(keywordSuffix.get(0))) == true)
                  {
                      datasetSuffix.add(keywordSuffix.get(0));
                      datasetSuffix.add(keywordSuffix.get(1));
                      break;
                  }
              }
          }
      }

      return datasetSuffix;
  }

  /**
   * Checks if the input url is valid and gets either an HTTP or FTP data set,
   * then writes the content of the data set out to a file as specified in the fileName parameter.
   *
   * @param url The URL of the input dataset
   *
   * @param outputFileName data set content store file
   *
   * @throws FMEWebServiceException <ul>
   *              <li>URI constructor fails</li>
   *              <li>URL contains unsupported protocols</li>
   *              <li>Fails to download the data set</li>
   *         </ul>
  */
  private void writeURLContent(String url, String outputFileName)
      throws FMEWebServiceException
  {
      // A null or empty URL is rejected, with "null" as the message argument.
      if ((url != null) && (url.length() != 0))
      {
          try
          {
              URI uri = new URI(url);

              String protocol = uri.getScheme();
              // A reference without a scheme, such as "data.csv", is rejected.
              if (protocol == null)
              {
                  throw new FMEWebServiceException(resBundle_.getMessage(410035, url));
              }

              // The scheme test is case-insensitive. Every scheme other than http, https and ftp
              // is rejected with its own message.
              if ((protocol.equalsIgnoreCase("http")) ||
                  (protocol.equalsIgnoreCase("https")))
              {
                  getHTTPDataset(url, outputFileName);
              }
              else if (protocol.equalsIgnoreCase("ftp"))
              {
                  getFTPDataset(url, outputFileName);
              }
              else //unsupported file transfer protocol
              {
                  throw new FMEWebServiceException(resBundle_.getMessage(410034, url));
              }

          }
          catch (URISyntaxException e)
          {
              throw new FMEWebServiceException(e);
          }
      }
      else
      {
          throw new FMEWebServiceException(resBundle_.getMessage(410035, "null"));
      }
  }

  /**
   * Gets HTTP or HTTPS data set and stores it in the specified file. This performs no data writing parsing.
   *
   * @param url HTTP or HTTPS URL
   *
   * @param outputFileName data set content store file
   *
   * @throws FMEWebServiceException if an I/O exception occurs
   */
  private void getHTTPDataset(String url, String outputFileName)
      throws FMEWebServiceException
  {
      // Streams the response body straight into the output file; there is no content-type check.
      HttpClient client = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(url);
      InputStream reader = null;
      FileOutputStream out = null;
      try
      {
          HttpResponse response = client.execute(httpGet);
          int statusCode = response.getStatusLine().getStatusCode();
          // Integer division by 100 accepts exactly 200 to 299: 204 passes, while 302 and 404
          // become an IOException wrapped below.
          if (statusCode / 100 != 2)
          {
              throw new IOException("Unexpected HTTP status " + statusCode + " for " + url);
          }
          HttpEntity entity = response.getEntity();
          // A response without an entity writes nothing here.
          if (entity != null)
          {
              reader = entity.getContent();
              out = new FileOutputStream(outputFileName);
              byte[] buf = new byte[1024];
              int len = 0;
              while (((len = reader.read(buf)) != -1))
              {
                  out.write(buf, 0, len);
              }
              out.flush();
          }
      }
      catch (IOException e)
      {
          throw new FMEWebServiceException(e);
      }
      finally
      {
        // closeQuietly ignores null, so the finally block also works when a stream was never
        // opened.
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(reader);
      }
  }

  /**
   * Gets FTP data set and stores it in the specified file.
   * This performs no data writing parsing.
   *
   * @param url FTP URL. It should be in the form of "ftp://[user:password@]hostname[:port]/path"
   *
   * @param outputFileName data set content store file
   *
   * @throws FMEWebServiceException <ul>
   * 		    <li>URI constructor fails</li>
   * 		    <li>Fails to connect or download FTP file</li>
   *        </ul>
   */
  private void getFTPDataset(String url, String outputFileName) throws FMEWebServiceException
  {
      try
      {
          URI uri = new URI(url);

          FTPClient ftp = new FTPClient();
          String server = uri.getHost();
          // getPort returns -1 when the URL has no port, and connect(server) then uses the default
          // FTP port.
          int port = uri.getPort();
          if (port > 0)
          {
              ftp.connect(server, port);
          }
          else
          {
              ftp.connect(server);
          }

          String user = "anonymous";
          String password = "";
          String userInfo = uri.getUserInfo();
          if (userInfo != null)
          {
              if (userInfo.contains(":"))
              {
                  String[] parts = userInfo.split(":");
                  if (parts.length == 2)
                  {
                      user = parts[0];
                      password = parts[1];
                  }
              }
              else
              {
                  user = userInfo;
              }
          }

          // Checks the reply to the connect before trying to log in.
          int reply = ftp.getReplyCode();
          if (!FTPReply.isPositiveCompletion(reply))
          {
              ftp.disconnect();
              throw new FMEWebServiceException(resBundle_.getMessage(410036, server, port, reply));
          }

          // A failed login disconnects, and the error message carries the user but only a masked
          // password.
          if (!ftp.login(user, password))
          {
              ftp.disconnect();
              // the password is masked so that it does not end up in messages or logs
              throw new FMEWebServiceException(resBundle_.getMessage(410037, server, port, user, "********"));
          }

          // Binary type keeps the bytes unchanged. Passive mode has the client open the data
          // connection.
          ftp.setFileType(FTP.BINARY_FILE_TYPE);
          ftp.enterLocalPassiveMode();

          OutputStream output = new FileOutputStream(outputFileName);
          boolean retrieved = ftp.retrieveFile(uri.getPath(), output);
          // The file is closed before the result is checked, so a transfer that returns false does
          // not leave it open.
          output.close();
          if (!retrieved)
          {
              int failReply = ftp.getReplyCode();
              ftp.disconnect();
              throw new IOException("FTP transfer failed with reply " + failReply);
          }

          // Now that we're done with it, ping the server and close the connection
          ftp.noop();
          // Logout and disconnect run only after a successful transfer.
          ftp.logout();
          ftp.disconnect();
      }
      catch (URISyntaxException e)
      {
          throw new FMEWebServiceException(e);
      }
      catch (IOException e)
      {
          // Connection, login and transfer I/O errors are all wrapped in FMEWebServiceException.
          throw new FMEWebServiceException(e);
      }
  }

  /**
   * Writes contents of the servlet request to a file.
   *
   * @param req HTTP Request
   *
   * @param fileName name of file to be created that stores the data
   *
   * @return <code>true</code> if the file is created successfully
   */
  @SuppressWarnings("unused")
  private boolean writePostBodyToFile(HttpServletRequest req, String fileName)
  {
      boolean retVal = false;

      InputStream inStream = null;
      BufferedWriter out = null;
      FileOutputStream fileoStream = null;
      try
      {
          inStream = req.getInputStream();
          File file = new File(fileName);
          fileoStream = new FileOutputStream(file);
          // A body of 0 bytes deletes the file and returns false, so parseHttpQuery adds no
          // dataset directive.
          int totalBytes = IOUtils.copy(inStream, fileoStream);
          if (totalBytes > 0)
          {
              retVal = true;
          }
          else
          {
              IOUtils.closeQuietly(fileoStream);
              file.delete();
          }
      }
      catch (Exception e)
      {
          // Failures are logged rather than thrown, so parseHttpQuery continues without the
          // uploaded dataset.
          error(410033, fileName, e.getLocalizedMessage());
          retVal = false;
      }
      finally
      {
          IOUtils.closeQuietly(out);
          IOUtils.closeQuietly(fileoStream);
          IOUtils.closeQuietly(inStream);
      }

      return retVal;
  }

  /**
   * Determines whether to show FME transformation results or not depending on the opt_showresult option
   *
   * @return true if result is shown
   */
  public boolean showFMETransResult()
  {
      // An absent option means results are shown. Any present value other than "true", in any
      // case, hides them; for example "yes" gives false.
      String showResults = serviceOptions_.get("opt_showresult");
      if (showResults != null)
      {
          return Boolean.parseBoolean(showResults);
      }
      return true;
  }

  /**
   * Inform message utility method
   *
   * @param msgNum message id or key
   *
   * @param msgArgs message arguments
   */
  private void inform(int msgNum, Object... msgArgs)
  {
      // Messages are logged as "<number> : <text>", with the text looked up in resBundle_.
      messageLogger_.inform(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
  }

  /**
   * Warn message utility method
   *
   * @param msgNum message id or key
   *
   * @param msgArgs message arguments
   */
  private void warn(int msgNum, Object... msgArgs)
  {
      // Same "<number> : <text>" format as inform, at warn level.
      messageLogger_.warn(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
  }

  /**
   * Error message utility method
   *
   * @param msgNum message id or key
   *
   * @param msgArgs message arguments
   */
  private void error(int msgNum, Object... msgArgs)
  {
      // Same format at error level; writePostBodyToFile uses it to report a failed copy.
      messageLogger_.error(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
  }

  // Current implementation relies on 'fme_' to be lowercase.
  private static final String kFMEPrefix = "fme_";

  /**
   * These are matched against lower-cased parameter names, so they must stay lower-case.
   */
  private static final String kNMPrefix  = "nm_";
  private static final String kTMPrefix = "tm_";
  private static final String kOPTPrefix = "opt_";
  /**
   * Keys of workspaceProperties_ that callers read after parseHttpQuery.
   */
  private static final String kMimeType = "MIME_TYPE";
  private static final String kAddDisposition = "ADD_DISPOSITION";
  private static final String kServicePropAll = "All";

  private static final int kDefaultServerPort = 7071;
  private static final int kDefaultSchedulerPort = 7073;

  private String serverName_;
  private int serverPort_; // default is 7071
  private int schedulerPort_; // default is 7073
  /**
   * Replaced by Basic credentials when present; the constructor sets these from the properties, so
   * they can be null.
   */
  private String userID_ = "";
  private String password_ = "";
  /**
   * From the token request parameter. A non-empty value makes connectToServer try it first.
   */
  private String token_ = "";
  private String clientID_ = "";
  /**
   * Set from the request URI by getRepWorkspace; createTransformationRequest refuses to run while
   * either is empty.
   */
  private String repName_ = "";
  private String workspaceName_ = "";
  private String failoverServerNames_ = "";
  private String resourcePath_ = "";
  private String subsection_ = "";
  protected MessageLogger messageLogger_ = null;
  private Properties propertiesFile_ = null;

  private IFMEResourceBundle resBundle_ = null;

  /**
   * Set by parseHttpQuery. The dataset, MIME and notification helpers all read it and need it to
   * be non-null.
   */
  private IFMEWorkspace workspace_ = null;

  /**
   * Filled by connectToServer for the matching session type and returned by disconnectServer.
   */
  private IFMEServerSession serverSession_ = null;
  private IFMEServerSession schedulerSession_ = null;

  /**
   * Filled from the request URI, headers and query parameters, from matching workspace parameters
   * and from BBOX splits, then handed whole to the request.
   */
  private HashMap<String, String> publishedParams_ = new HashMap<String, String>();

  /**
   * Keys lack the fme_ prefix. This map also receives <keyword>_DATASET for uploaded or fetched
   * input data.
   */
  private HashMap<String, String> fmeDirectives_ = new HashMap<String, String>();
  /**
   * Declared with Object values, though parseQueryParams stores only strings.
   */
  private HashMap<String, Object>   tmDirectives_ = new HashMap<String, Object>();
  private HashMap<String, String> nmDirectives_ = new HashMap<String, String>();
  private HashMap<String, String> serviceOptions_ = new HashMap<String, String>();

  /**
   * Holds MIME_TYPE and ADD_DISPOSITION after parseHttpQuery.
   */
  private HashMap<String, String> workspaceProperties_ = new HashMap<String, String>();
  /**
   * Every request parameter as received, the source of FME_SERVER_REQUEST_PARAMETERS.
   */
  private HashMap<String, String> queryParams_ = new HashMap<String, String>();

  /**
   * The remote address captured at construction, used only for token connections.
   */
  private String clientAddress_ = null;
  private Locale locale_;

  private FMEServerConnectionMgr connectionMgr_ = null;

  private static final String kCommonResPrefix = "clients.common.";
  private static final String FME_SERVER_REQUEST_URI = "FME_SERVER_REQUEST_URI";
  private static final String FME_SERVER_REQUEST_PARAMETERS = "FME_SERVER_REQUEST_PARAMETERS";
  private static final String FME_SERVER_REQUEST_HEADERS = "FME_SERVER_REQUEST_HEADERS";
}
