/*
 * Serves one web-service request against a transformation server. It reads connection settings
 * from a properties object, takes a token or Basic credentials from the HTTP request, checks out
 * pooled core or scheduler sessions, looks up the repository workspace named in the request path,
 * and sorts the query parameters into published parameters, engine, TM and NM directives, and
 * service options. parseHttpQuery needs a CORE session from connectToServer, because the workspace
 * lookup goes through serverSession_. createTransformationRequest then packs the collected maps
 * into a request that transactJob or submitJob sends. A request body or a URL download is saved as
 * a temp file for the caller to remove, and disconnectServer returns both sessions to the pool.
 */
package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEDataset;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.apps.IFMEServerARApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppManager;
import COM.elrolix.utility.FMEParsableTextUtil;
import COM.elrolix.utility.FileUtil;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.StringProcessor;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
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
 * Each instance holds mutable state for one servlet request. The constructor captures the caller's
 * address, token and Basic credentials; parseHttpQuery fills the maps below, and later calls read
 * them, so an instance must not be reused for a second request.
 */
public class FMEWebServiceJobRunner implements IFMEDownloadServiceConstants, IDownloadCommonConstants {

	// FMEServer server connection info
	private final String serverName_;
	/**
	 * Not final because each port is assigned inside a try/catch. A non-numeric SERVER_PORT or
	 * SCHEDULER_PORT, or a missing one (Integer.parseInt(null) also throws NumberFormatException),
	 * falls back to 7071 or 7073.
	 */
	private int serverPort_, schedulerPort_;
	/**
	 * Sent as the FME_SERVER_PORT_POOL init directive only when it is non-empty.
	 */
	private final String portPoolDefinition_;
	/**
	 * userID_ and password_ stay null unless a Basic authorization header validates; the fallback
	 * login in connectToServer passes them on even when null.
	 */
	private String userID_ = null;
	private String password_ = null;
	/**
	 * Comes from the "token" request parameter; connectToServer tries it before any Basic
	 * credentials.
	 */
	private final String token_;
	
	// Client ID passed to the server when connecting
	private final String clientID_;
	
	// request context
	private String repName_ = "";
	/**
	 * repName_ and workspaceName_ stay empty until getRepWorkspace copies them from the request
	 * path; createTransformationRequest refuses to build a request while either is empty.
	 */
	private String workspaceName_ = "";
	/**
	 * Sent to the server as the RESOURCE_PATHS init directive on every session checkout.
	 */
	private final String resourcePath_;
	/**
	 * createTransformationRequest calls equals on this value, so the ENGINE_SUBSECTION property
	 * must be present, and an empty value is rejected there.
	 */
	private final String subsection_;
	
	// global instances of FME Server configuration and messaging objects
	protected MessageLogger messageLogger_;
	/**
	 * Read at construction for the connection settings, and read again later for
	 * SECURE_CLIENT_ADDRESS and REQUEST_DATA_DIR.
	 */
	private final Properties propertiesFile_;
	/**
	 * Stays null if the bundle cannot be found; the logging helpers and nearly every error path
	 * take their message text from it.
	 */
	private IFMEResourceBundle resBundle_ = null;
	
	// FME Server's instance of the workspace being downloaded
	private IFMEWorkspace workspace_ = null;
	
	// FME Server session objects.
	private IFMEServerSession serverSession_ = null;
	/**
	 * Set only when connectToServer is called with a non-CORE session type; disconnectServer
	 * checks in both sessions whether or not each was ever set.
	 */
	private IFMEServerSession schedulerSession_ = null;
	
	// parameters and options for the request
	private final HashMap<String,String> publishedParams_ = new HashMap<>();
	/**
	 * Holds request parameters whose prefix "fme_" (matched in any case) is stripped, with the
	 * rest of the key kept in its original case; "fme_Foo=1" becomes Foo=1.
	 */
	private final HashMap<String,String> fmeDirectives_ = new HashMap<>();
	/**
	 * Typed Object only because the request API takes such a map; parseQueryParams puts String
	 * values only.
	 */
	private final HashMap<String,Object> tmDirectives_ = new HashMap<>();
	/**
	 * A comma in a value is expanded into numbered directives by createTransformationRequest.
	 */
	private final HashMap<String,String> nmDirectives_ = new HashMap<>();
	/**
	 * Keys are stored fully lowercased with their "opt_" prefix kept, so "OPT_WRITER" is looked up
	 * as "opt_writer".
	 */
	private final HashMap<String,String> serviceOptions_ = new HashMap<>();
	/**
	 * Filled only with MIME_TYPE and ADD_DISPOSITION, and only when getMimeType finds a mime type.
	 */
	private final HashMap<String,String> workspaceProperties_ = new HashMap<>();
	/**
	 * Every request parameter under its raw name, including prefixed ones, after any multi-value
	 * join and URLEncoded plus restoring.
	 */
	private final HashMap<String,String> queryParams_ = new HashMap<>();
	
	/**
	 * Captured at construction and passed to the server as CLIENT_ADDRESS during token logins only
	 * when SECURE_CLIENT_ADDRESS is true.
	 */
	private final String clientAddress_;
	
	// Locale from request
	private final Locale locale_;

	// use this connection manager to pool sessions
	private final FMEServerConnectionMgr connectionMgr_;

	/**
	 * Only reads configuration and request headers; it opens no session. connectToServer must be
	 * called before anything that touches serverSession_.
	 */
	public FMEWebServiceJobRunner(WebServiceResourceHelper resourceHelper, HttpServletRequest req, FMEServerConnectionMgr connectionMgr) {
		
		propertiesFile_ = resourceHelper.getPropertiesFile();
		messageLogger_ = resourceHelper.getMessageLogger();
		locale_ = resourceHelper.getLocale();
		
		portPoolDefinition_ = propertiesFile_.getProperty("FME_SERVER_PORT_POOL");
		serverName_ = propertiesFile_.getProperty("SERVER_NAME");
		try { 
			// Integer.parseInt(null) throws NumberFormatException too, so an absent property takes
			// the default just as a malformed one does.
			serverPort_ = Integer.parseInt(propertiesFile_.getProperty("SERVER_PORT"));
		} catch (NumberFormatException e) {
			serverPort_ = 7071; // default port
		}
		try {
			schedulerPort_ = Integer.parseInt(propertiesFile_.getProperty("SCHEDULER_PORT"));
		} catch (NumberFormatException e) {
			schedulerPort_ = 7073; // default port
		}

		clientID_ = propertiesFile_.getProperty("SECURITY_CLIENT_ID");
		resourcePath_ = propertiesFile_.getProperty("RESOURCE_PATH");
		subsection_ = propertiesFile_.getProperty("ENGINE_SUBSECTION");
		
		// Taken now because connectServerByToken runs later, when only this copy of the address is
		// at hand.
		clientAddress_ = req.getRemoteAddr();
		
		// get a reference to the common server/client I18N resource bundle
		try {
			// A missing bundle is logged as fatal but construction goes on, leaving resBundle_
			// null.
			resBundle_ = FMEResourceManager.getResourceBundle(locale_, kCommonResPrefix + "servicecommon", propertiesFile_.getProperty("RESOURCE_PATH"));
		}
		catch (MissingResourceException ex) {
			// log the missing resource bundle
			messageLogger_.fatal(ex.getLocalizedMessage());
		}
		 
		connectionMgr_ = connectionMgr;
		
		// check for token and basic authentication headers
		token_ = FMEDownloadServiceUtility.getRequestParameter(req, "token");
		HTTPBasicAuthentication basicAuth = new HTTPBasicAuthentication(req);
		// Only a header that validates sets the credentials; otherwise both stay null.
		if (basicAuth.validate()) {
			userID_ = basicAuth.getUsername();
			password_ = basicAuth.getPassword();
		}
	}
	
	/**
	 * Tries the request token first and stores the session under CORE or scheduler according to
	 * process. Any FMEServerException from the token login is swallowed, and the method falls back
	 * to user ID and password. That fallback may run with null credentials when no Basic header
	 * was sent, and its exception propagates to the caller. An empty token goes straight to the
	 * fallback.
	 */
	public void connectToServer(FMEServerConnectionMgr.SessionType process) throws FMEServerException {	
		boolean authenticated = false;
		// try the token first 
		try {
			// A null or empty token skips the token attempt entirely.
			if (token_ != null && token_.length() > 0) {
				IFMEServerSession session = connectServerByToken(process, token_, clientID_);
				if (process == FMEServerConnectionMgr.SessionType.CORE) {
					serverSession_ = session;
				} else {
					schedulerSession_ = session;
				}
				authenticated = true;
			}
		} catch(FMEServerException se) {
			// will be handled lower
		}
		// A token login that succeeded ends the method here; reaching the lines below means either
		// no token or a failed token login.
		if (authenticated) {
			return;
		}

		warn(410000);
		// Logs the user ID, which is null when no Basic credentials were supplied.
		warn(410002,userID_);
		connectServerByUserIDPwd(process, userID_, password_);
	}
	
	/**
	 * Builds connection info from the user name and password, then checks a session out of the
	 * pool. The init directives are the same as for token logins, including the client ID when
	 * configured.
	 */
	private void connectServerByUserIDPwd(FMEServerConnectionMgr.SessionType process, String userName, String password) throws FMEServerException
	{
		// Create a server session.
		IFMEServerSession serverSession = FMEServer.createServerSession();
		
		// Create an FMEServerConnectionInfo object using the authentication credentials obtained.
		int port = (process == FMEServerConnectionMgr.SessionType.CORE) ? serverPort_ : schedulerPort_;
		// The scheduler session uses schedulerPort_; every other session type uses serverPort_.
		IFMEServerConnectionInfo connectionInfo = serverSession.createServerConnectionInfo(serverName_, port, userName, password);
		// make a map contain the server side resource path and client id
		Map<String, String> initDirectives = new HashMap<String, String>();
		if (clientID_ != null) {
			initDirectives.put("CLIENT_ID", clientID_);
		}
		
		initDirectives.put("RESOURCE_PATHS", resourcePath_);
		initDirectives.put("CLIENT_LOCALE", locale_.toString());
		if (!StringUtils.isEmpty(portPoolDefinition_)) {
			initDirectives.put("FME_SERVER_PORT_POOL", portPoolDefinition_);
		}
    
		// Try to connect to the FME Server using the ServerConnectionInfo object
		serverSession = connectionMgr_.checkOut(connectionInfo, initDirectives);
		
		// The pooled session returned by checkOut replaces the one created only to build the
		// connection info, and is stored in the field that matches process.
		if (process == FMEServerConnectionMgr.SessionType.CORE) {
			serverSession_ = serverSession;
		} else {
			schedulerSession_ = serverSession;
		}
	}

	/**
	 * Returns the pooled session without storing it, so the same code serves the request token and
	 * the runtime-user token in getAuthenticatedAppRuntimeUserIdentity. clientID is null in the
	 * runtime-user case, which leaves CLIENT_ID out of the init directives.
	 */
	private IFMEServerSession connectServerByToken(FMEServerConnectionMgr.SessionType process, String token, String clientID) throws FMEServerException {	
		// Optionally secure the client address
		boolean useClientAddress = Boolean.parseBoolean(propertiesFile_.getProperty("SECURE_CLIENT_ADDRESS", "false"));
	  	// When SECURE_CLIENT_ADDRESS is false or absent, the empty string is sent as
	  	// CLIENT_ADDRESS; otherwise the captured remote address is sent after
	  	// suppressLocalhostClientAddr.
	  	String clientAddress = (useClientAddress) 
				? FMEDownloadServiceUtility.suppressLocalhostClientAddr(clientAddress_) : "";
		// Create a server session.
		IFMEServerSession serverSession = FMEServer.createServerSession();

		Map<String, String> directives = new HashMap<String, String>();
		directives.put("CLIENT_ADDRESS", clientAddress);

		int port = (process == FMEServerConnectionMgr.SessionType.CORE) ? serverPort_ : schedulerPort_;
		IFMEServerConnectionInfo connectionInfo = serverSession.
				createServerConnectionInfo(serverName_, port, token, directives);
		// make a map contain the server side resource path and client id
		Map<String, String> initDirectives = new HashMap<String, String>();
		// Null for the runtime-user session, so no CLIENT_ID directive is sent in that case.
		if (clientID != null) {
			initDirectives.put("CLIENT_ID", clientID);
		}
		initDirectives.put("RESOURCE_PATHS", resourcePath_);
		initDirectives.put("CLIENT_LOCALE", locale_.toString());
		if (!StringUtils.isEmpty(portPoolDefinition_)) {
			initDirectives.put("FME_SERVER_PORT_POOL", portPoolDefinition_);
		}
		// Try to connect to the FME Server using the connection info
		serverSession = connectionMgr_.checkOut(connectionInfo, initDirectives);
		return serverSession;
	}
	
	/**
	 * Serialises a flat string map as a JSON object string.
	 */
	public static String toJsonString(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Only dataset names go into the array, in list order; for example datasets A and B give
	 * ["A","B"].
	 */
	public static String toJsonArray(List<IFMEDataset> datasets) {
		JSONArray array = new JSONArray();
		for (var dataset : datasets) {
			array.put(dataset.getName());
		}
		return array.toString();
	}

	/**
	 * Drives the whole request parse, in this order. It resolves the workspace from the path,
	 * records the request URI and method as published parameters, and parses the query parameters.
	 * Then it sets the mime type and disposition, and for KML or KMZ output parses a second time
	 * for BBOX. Next come the debug directive, the parameter and header JSON, and finally any body
	 * or opt_geturl content. It returns a map from the HTTP dataset keyword to a temp file path,
	 * or an empty map when there is no request data.
	 */
	public Map<String, String> parseHttpQuery(javax.servlet.http.HttpServletRequest request, String userPropCategory) throws FMEWebServiceException {
		// get the encoded request URL for logging
		StringBuilder requestURL = new StringBuilder(request.getRequestURL());
		String qs = request.getQueryString();
		if (qs != null) {
			requestURL.append("?").append(qs);
		}
		// Logs the full request URL including its query string, before any parameter is removed.
		inform(410017,requestURL.toString());
		
		ServiceURI uri;
		try {
			// Parse path elements
			uri = ServiceURI.from(request);
		} catch (IllegalArgumentException e) {
			// A malformed path and a path that yields no ServiceURI both map to a NOT_FOUND error.
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410018));
		}
		if (uri == null) {
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410018));
		}
		
		// Sets repName_ and workspaceName_ as a side effect, and needs serverSession_ from a prior
		// CORE connectToServer call.
		workspace_ = getRepWorkspace(uri);
		
		// Rebuilds the URI without the token parameters, whose names are matched in any case. For
		// example "?token=abc&x=1&OPT_RUNTIME_TOKEN=z" becomes "?x=1", and when every part is
		// dropped no "?" is appended.
		StringBuilder sbURI = new StringBuilder(request.getRequestURL());
		String sQS = request.getQueryString();
		if (sQS != null && !sQS.isEmpty()) {
			StringBuilder sbQS = new StringBuilder();
			for (String part : sQS.split("&")) {
				// The limit of 2 still yields the name for a part with no "=", so "flag" alone is
				// kept as "flag".
				String partName = part.split("=", 2)[0];
				if (partName.equalsIgnoreCase("opt_runtime_token") || partName.equalsIgnoreCase("token")) {
					continue;
				}
				if (sbQS.length() > 0) {
					sbQS.append('&');
				}
				sbQS.append(part);
			}
			if (sbQS.length() > 0) {
				sbURI.append('?').append(sbQS);
			}
		}
		publishedParams_.put("FME_SERVER_REQUEST_URI", sbURI.toString());
		publishedParams_.put("FME_SERVER_REQUEST_METHOD", request.getMethod().toUpperCase());
		
		if (workspace_ == null) {
			throw new FMEWebServiceException(resBundle_.getMessage(410004));
		}
		
		// parse the parameters from the request first: the service option opt_writer names the writer
		// whose mime type is declared
		parseQueryParams(request, false);
		
		// set the mime-type and disposition directives based on the workspace's Metafile, if present
		var optionalMimeType = getMimeType(workspace_, userPropCategory, "OUTPUT_WRITER");
		optionalMimeType.ifPresent(mimeType -> {
			workspaceProperties_.put("MIME_TYPE", mimeType);
			// ADD_DISPOSITION is stored as the text "true" or "false" from Boolean.toString.
			String isDispositionNeeded = Boolean.toString(isDispositionNeeded(mimeType));
			workspaceProperties_.put("ADD_DISPOSITION", isDispositionNeeded);
			warn(410005, mimeType);
			warn(410006, isDispositionNeeded);
		});
		
		// for a KML writer, parse them again to turn the view box (BBOX) into the bounding parameters
		boolean isKmlOrKmz = optionalMimeType.map(mimeType -> 
				"application/vnd.google-earth.kml+xml".equals(mimeType) || "application/vnd.google-earth.kmz".equals(mimeType))
				.orElse(false);
		// The second pass puts every parameter into the same maps again with equal values. Its
		// only new effect is splitting BBOX, and since a separately passed bboxWest and the like
		// are already stored, the containsKey guard skips them while BBOX writes unconditionally,
		// so BBOX wins.
		if (isKmlOrKmz) {
			parseQueryParams(request, true);
		}
		
		// Only a value that Boolean.parseBoolean reads as true turns on FME_DEBUG=EXTRA; "yes" or
		// "1" leave it off.
		if (serviceOptions_.containsKey("opt_logdebug") && Boolean.parseBoolean(serviceOptions_.get("opt_logdebug"))) {
			fmeDirectives_.put("FME_DEBUG", "EXTRA"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Runs after both parse passes so that queryParams_ is complete.
		addQueryParamsPublishedParam();

		parseRequestHeaders(request);

		// get the POST body if present. caller is responsible for cleanup of the temp files
		String getURL = serviceOptions_.get("opt_geturl");
		String contentType = request.getContentType();
		// Lowercased so that the substring tests below ignore case, for example
		// "Multipart/Form-Data".
		contentType = (contentType != null) ? contentType.toLowerCase() : "";
		
		// The "&&" binds tighter than "||". So request data is read for a POST or PUT whose body
		// is not form-encoded, or whenever opt_geturl is given, whatever the method; a GET with
		// opt_geturl therefore downloads too.
		if (((request.getMethod().equals("POST")) || (request.getMethod().equals("PUT")))
				 && !(contentType.contains("application/x-www-form-urlencoded") || contentType.contains("multipart/form-data")) || getURL != null) {
			String reqDataDir = propertiesFile_.getProperty("REQUEST_DATA_DIR");
			File requestDir;
			// Falls back to java.io.tmpdir when REQUEST_DATA_DIR is unset, does not exist, or is
			// not a directory.
			if (reqDataDir == null || !(requestDir = new File(reqDataDir)).exists() || !requestDir.isDirectory()) {
				reqDataDir = System.getProperty("java.io.tmpdir");
			}
				
			// The result is either empty or [keyword, suffix]; any other size means the workspace
			// names no usable HTTP_DATASET source, and the body is ignored.
			ArrayList<String> datasetSuffix = getHttpDatasetSuffix(workspace_, userPropCategory);
			if (datasetSuffix.size() == 2) {
				String datasetName = datasetSuffix.get(0);
				String suffix = datasetSuffix.get(1);
				File tempFile = null;
				boolean reqHasData = false;
				try {
					// opt_geturl takes precedence over a request body; the body is not read when
					// both are present.
					if (getURL != null) {
						// get the file name from URL, e.g. "myfile.txt" from "http://www.host.example/myfile.txt".
						String[] urlParts = getURL.split("/");
						if (urlParts.length > 0) {
							tempFile = FMEDownloadServiceUtility.createTempFile(reqDataDir, urlParts[urlParts.length - 1]);
							writeURLContent(getURL, tempFile.getAbsolutePath());
							reqHasData = true;
						}
					} else {
						tempFile = FMEDownloadServiceUtility.createTempFile(reqDataDir, suffix);
						// false when the body was empty (that file is then deleted) or when
						// writing failed.
						reqHasData = writePostBodyToFile(request, tempFile.getAbsolutePath());
					}
				} catch (IOException e) {
					throw new FMEWebServiceException(e);
				}
				// Only a request that produced data returns the keyword-to-path entry; the caller
				// must delete that temp file.
				if (reqHasData) {
					return Collections.singletonMap(datasetName, tempFile.getAbsolutePath());
				}
			}
		}
		// otherwise empty map
		return Collections.emptyMap();
	}

	/**
	 * For each allowed header name, a single value is stored as a JSON string and several values
	 * as a JSON array; absent headers are left out. The remote address is added as "remote-addr",
	 * and the JSON goes into FME_SERVER_REQUEST_HEADERS. For example two Accept headers give
	 * {"Accept":["a","b"],"remote-addr":"…"}.
	 */
	private void parseRequestHeaders(HttpServletRequest req)
	{
		try {
			JSONObject headers = new JSONObject();
			for (String sName : kAcceptableRequestHeaders) {
				JSONArray array = new JSONArray();
				Enumeration<String> enValues = req.getHeaders(sName);
				while (enValues.hasMoreElements()) {
					String sValue = enValues.nextElement();
					array.put(sValue);
				}
				if (array.length() == 1) {
					headers.put(sName, array.get(0));
				} else if (array.length() > 0) {
					headers.put(sName, array);
				}
			}
			String sRemoteIP = req.getRemoteAddr();
			if (sRemoteIP != null) {
				headers.put("remote-addr", sRemoteIP);
			}
			publishedParams_.put("FME_SERVER_REQUEST_HEADERS", headers.toString());
		} catch (JSONException e) {
			// On a JSON failure the header parameter is simply not published and the request goes
			// on.
			warn(410038);
		}
	}

	/**
	 * Publishes every collected query parameter except opt_runtime_token as a JSON object in
	 * FME_SERVER_REQUEST_PARAMETERS; a JSON failure only logs a warning.
	 */
	private void addQueryParamsPublishedParam()
	{
		try {
			JSONObject params = new JSONObject();
			for (Map.Entry<String, String> entry : getQueryParams().entrySet()) {
				if (entry.getKey().equals("opt_runtime_token")) {
					continue;
				}
				params.put(entry.getKey(), entry.getValue());
			}
			publishedParams_.put("FME_SERVER_REQUEST_PARAMETERS", params.toString());
		} catch (JSONException e) {
			warn(410039);
		}
	}
	
	/**
	 * Needs a CORE session and a prior parseHttpQuery call, since it reads the names and maps they
	 * fill. An NM directive with commas is split into indexed keys:
	 * nm_successtopic=applogging,email gives successtopic{0}=applogging and successtopic{1}=email.
	 */
	public IFMETransformationRequest createTransformationRequest() throws FMEWebServiceException {
		// Make sure required fields specified
		if (subsection_.equals("") || repName_.equals("") || workspaceName_.equals("")) {
			throw new FMEWebServiceException(resBundle_.getMessage(410007));
		}
		
		IFMETransformationRequest request = serverSession_.createTransformationRequest(subsection_, repName_, workspaceName_);
		request.setPublishedParameters(publishedParams_);
		request.setFMEDirectives(fmeDirectives_);
		request.setTMDirectives(tmDirectives_);
		for (String nmDirective : nmDirectives_.keySet()) {
			String value = nmDirectives_.get(nmDirective);
			// test the notification directive for e.g.: nm_successtopic=applogging,email
			if (value.contains(",")) {
				// split drops trailing empty strings, so "a,b," yields only {0} and {1}.
				String[] values = value.split(",");
				for (int i = 0; i < values.length; i++) {
					// use {n} for multiple values of the topic - e.g. applogging,email
					request.setNMDirective(nmDirective + "{" + i + "}", values[i]);
				}
			} else {
				request.setNMDirective(nmDirective, value);
			}
		}
		
		return request;
	}
		
	/**
	 * Wraps a null into a web-service error carrying the numbered message from the resource
	 * bundle.
	 */
	private <T> void throwIfNull(T object, int msgNum) throws FMEWebServiceException {
		if (object == null)
			throw new FMEWebServiceException(resBundle_.getMessage(msgNum));
	}

	/**
	 * Sends the request through the transformation manager's transactJob and returns its result.
	 * The flow-app source type and ID are passed when opt_serverapp or opt_arapp names an app, and
	 * a runtime user's name and ID only when that app requires authentication. A server error of
	 * type UNPROCESSABLE_REQUEST becomes UNPROCESSABLE_ENTITY, including the one thrown when the
	 * runtime token is missing or invalid; other server errors are wrapped as they are.
	 */
	public IFMETransformationResult transactJob(IFMETransformationRequest request) throws FMEWebServiceException {		
		throwIfNull(request, 410008);		
		inform(410009);
		try {
			Optional<FlowAppContext> flowAppContext = getFlowAppContext();
			String runtimeUserName = null;
			UUID runtimeUserID = null;
			if(flowAppContext.isPresent() && isAuthenticatedApp(flowAppContext.get())) {
				IFMEIdentity identity = getAuthenticatedAppRuntimeUserIdentity();
				runtimeUserName = identity.getUserName();
				runtimeUserID = identity.getId();
			}
			// With no flow app, the source type and ID are null; the user name and ID are null
			// unless the app requires authentication.
			IFMETransformationResult result = serverSession_.getTransformationManager().transactJob(
					request,
					flowAppContext.map(context -> context.sourceType).orElse(null),
					flowAppContext.map(appContext -> appContext.id).orElse(null),
					runtimeUserName,
					runtimeUserID);

			throwIfNull(result, 410010);
			inform(410011, result.getID());
			return result;
		} catch (FMEServerException e) {
			FMEServerException.FMEServerExceptionType exceptionType = e.getExceptionType();
			if (exceptionType == FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.UNPROCESSABLE_ENTITY,
						e.getLocalizedMessage());
			}
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Same flow-app and runtime-user handling and the same error mapping as transactJob, but it
	 * returns the job ID from submitJob.
	 */
	public long submitJob(IFMETransformationRequest request) throws FMEWebServiceException {
		throwIfNull(request, 410012);
		inform(410013);
		
		long jobID;

		try {
			Optional<FlowAppContext> flowAppContext = getFlowAppContext();
			String runtimeUserName = null;
			UUID runtimeUserID = null;
			if(flowAppContext.isPresent() && isAuthenticatedApp(flowAppContext.get())) {
				IFMEIdentity identity = getAuthenticatedAppRuntimeUserIdentity();
				runtimeUserName = identity.getUserName();
				runtimeUserID = identity.getId();
			}
			jobID = serverSession_.getTransformationManager().submitJob(
					request,
					flowAppContext.map(context -> context.sourceType).orElse(null),
					flowAppContext.map(appContext -> appContext.id).orElse(null),
					runtimeUserName,
					runtimeUserID);
		} catch (FMEServerException exp) {
			FMEServerException.FMEServerExceptionType exceptionType = exp.getExceptionType();
			if (exceptionType == FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.UNPROCESSABLE_ENTITY,
						exp.getLocalizedMessage());
			}
			throw new FMEWebServiceException(exp);
		}

		inform(410014,jobID);
		return jobID;
	}

	/**
	 * A null context counts as not requiring authentication.
	 */
	private boolean isAuthenticatedApp(FlowAppContext app) throws FMEServerException {
		if(app != null)
		{
			return app.requiresAuthentication;
		}
		return false;
	}

	/**
	 * Opens a short-lived session with the opt_runtime_token value and no client ID, reads its
	 * identity, and closes it through try-with-resources. A missing token and any failure to
	 * connect or read the identity both become UNPROCESSABLE_REQUEST with the same message.
	 */
	private IFMEIdentity getAuthenticatedAppRuntimeUserIdentity() throws FMEServerException{
		String runtimeUserToken = serviceOptions_.get("opt_runtime_token");
		if(!StringUtils.isEmpty(runtimeUserToken)) {
			try (IFMEServerSession runtimeUserSession = connectServerByToken(FMEServerConnectionMgr.SessionType.CORE, runtimeUserToken, null)) {
				return runtimeUserSession.getIdentity();
			} catch (FMEServerException e) {
				throw new FMEServerException(
						FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
						resBundle_.getMessage(410040));
			}
		} else {
			throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
					resBundle_.getMessage(410040));
		}
	}

	private Optional<FlowAppContext> getFlowAppContext() throws FMEServerException {
		// getOrDefault with null behaves like get. opt_serverapp is checked first, so when both
		// options are given the server app wins and opt_arapp is ignored.
		String appName = serviceOptions_.getOrDefault("opt_serverapp", null);
		// The app manager is fetched even when neither option is set, so this needs
		// serverSession_.
		IFMEServerAppManager serverAppManager = serverSession_.getServerAppManager();
		if(appName != null) {
			IFMEServerApp serverApp = serverAppManager.getServerApp(appName);
			// The record stores the ID as a string and tags the source as "SERVER_APPS"; the AR
			// branch below uses "AR_APPS".
			return Optional.of(new FlowAppContext(appName,
					serverApp.getId().toString(),
					"SERVER_APPS",
					serverApp.requireAuthentication()));
		}
		appName = serviceOptions_.getOrDefault("opt_arapp", null);
		if(appName != null) {
			IFMEServerARApp serverARApp = serverAppManager.getServerARApp(appName);
			return Optional.of(new FlowAppContext(appName,
					serverARApp.getId().toString(),
					"AR_APPS",
					serverARApp.requireAuthentication()));
		}
		return Optional.empty();
	}

	/**
	 * Checks in both fields, either of which may still be null if that session type was never
	 * connected.
	 */
	public void disconnectServer() {
		connectionMgr_.checkIn(serverSession_);
		connectionMgr_.checkIn(schedulerSession_);
	}

	/**
	 * Points every destination writer selected by propName (or by opt_writer) at a directory under
	 * the auto dir name. The directive is <keyword>_DATASET = "!FME_AUTO_DIR_NAME!_nw" + separator
	 * + cleaned suffix. With a "/" separator, writer W1 whose suffix cleans to "out" gets
	 * W1_DATASET = "!FME_AUTO_DIR_NAME!_nw/out". Empty DestDataset parameters are then given
	 * placeholder values.
	 */
	private void overrideDestinationDatasetsNW(IFMETransformationRequest request, String propCategory, String propName) throws FMEWebServiceException {
		String autoDirName = "!FME_AUTO_DIR_NAME!_nw";
		// We need to override destination dataset parameters to prevent a parameters creation dialog box from popping up.
		// Normally, we would need to provide missing destination dataset (DestDatasetName) parameters,
		// but these values will never be actually used for writing to the notification message,
		// so set them all to an arbitrary value.
		ArrayList<String> keywordSuffixPairs = getWriterKeywordSuffix(workspace_);
		// Selected by getDestinationDatasets, so an opt_writer request option overrides the
		// workspace property here too.
		ArrayList<String> outputWriters = getOutputWriters(workspace_, propCategory, propName);
		
		if (keywordSuffixPairs.size() == 0)
			throw new FMEWebServiceException(resBundle_.getMessage(410015));
		// Walks the flattened list two entries at a time; the index + 1 guard ignores a trailing
		// keyword that has no suffix.
		for (int index = 0; index + 1 < keywordSuffixPairs.size(); index += 2) {
			final String writerKeyword = keywordSuffixPairs.get(index);
			if (outputWriters.contains(writerKeyword)) {
				// this one will be overriden by runtime parameters.
				String suffix = keywordSuffixPairs.get(index + 1);
				// Ensure the suffix is usable as a directory name
				String fileSeparator = System.getProperty("file.separator");
				//Expression decode if expressions
				suffix = FMEParsableTextUtil.FMEParsableTextDecode(suffix);
				// The suffix is decoded from parsable text before illegal filename characters are
				// stripped.
				suffix = FileUtil.stripIllegalFilenameCharacters(suffix);
				// A suffix that ends up empty after cleaning becomes "dataset", so the path always
				// has a final segment.
				if (suffix.isEmpty()) {
					suffix = "dataset";
				}
				final String destDataset = autoDirName + fileSeparator + suffix;
				request.setFMEDirective(writerKeyword + "_DATASET", destDataset);
			}
		}
		
		// we also need to override all destination dataset (DestDatasetName) parameters
		// otherwise, we will be prompted for a missing parameter value
		fixDestDatasetParams(request, workspace_);
	}

	/**
	 * True only when the workspace has at least one success or failure topic and at least one
	 * selected notification writer. The writer selection honours opt_writer first, as
	 * getDestinationDatasets does.
	 */
	private boolean hasOutputTopicsAndWriters(IFMEPropertyAccessor workspaceProperties, String userPropCategory) {
		final String successTopics = workspaceProperties.getProperty(userPropCategory, "SUCCESS_TOPICS");
		final String failureTopics = workspaceProperties.getProperty(userPropCategory, "FAILURE_TOPICS");
		final List<String> writers = getOutputWriters(workspace_, userPropCategory, "NOTIFICATION_WRITER");
		final boolean hasOutputTopics = !StringProcessor.isNullOrEmpty(successTopics) || !StringProcessor.isNullOrEmpty(failureTopics);
		final boolean hasOutputWriters = !writers.isEmpty();
		return hasOutputTopics && hasOutputWriters;
	}

	/**
	 * Needs workspace_ from parseHttpQuery. Workspace topics come first: several topics go to
	 * jobsuccess_topic{i}, a single non-empty topic goes to plain jobsuccess_topic, and a single
	 * empty entry counts as no topic. Only when there is no workspace topic is the caller's
	 * default applied. The default is skipped if it is empty or if the request itself sent
	 * nm_jobsuccess_topic. Failure topics follow the same rules.
	 */
	public void setOutputTopicNotifications(IFMETransformationRequest request, String userPropCategory, String defaultJobSuccessTopic, String defaultJobFailureTopic) throws FMEWebServiceException {
		final IFMEPropertyAccessor properties = workspace_.getPropertyAccessor();
		if (hasOutputTopicsAndWriters(properties, userPropCategory)) {
		// When output topics and notification writers are found, we will need to override the destination datasets.
		overrideDestinationDatasetsNW(request, userPropCategory, "NOTIFICATION_WRITER"); // NOT: "SUCCESS_WRITERS"
		}

		/*
		* If no topic is specified in the workspace, use the default notification topics
		* passed in by the caller.
		*/
		String successTopicsProp = properties.getProperty(userPropCategory, "SUCCESS_TOPICS");
		// Stays null, meaning no workspace topic, when the property is missing or empty or the
		// list holds only one empty entry.
		List<String> successTopics = null;
		if (successTopicsProp != null && !successTopicsProp.isEmpty()) {
			successTopics = StringProcessor.sdfStringToList(successTopicsProp);
			if (successTopics.size() > 1) {
				for (int i = 0; i < successTopics.size() ; i++) {
					String idx = "{" + i + "}";
					request.setNMDirective("jobsuccess_topic" + idx, successTopics.get(i));
				}
			} else if (successTopics.size() == 1 && successTopics.get(0).isEmpty() == false) {
				request.setNMDirective("jobsuccess_topic", successTopics.get(0));
			} else {
				successTopics = null;
			}
		}
		
		if (successTopics == null) {
			// the successTopics is not present
			final boolean hasConfigPropNotifJobSuccess = hasConfigProp(defaultJobSuccessTopic);
			// Checks the request's own NM directives; the key has its "nm_" prefix already
			// stripped by parseQueryParams.
			final boolean hasDirectiveNotifNMJobSuccessTopic = this.getNMDirectives().containsKey("jobsuccess_topic");
			// If the topic is in the config file, don't override the set topic name
			// which was specified with the directive "nm_jobsuccess_topic"
			if ((hasConfigPropNotifJobSuccess) && !(hasDirectiveNotifNMJobSuccessTopic)) {
				request.setNMDirective("jobsuccess_topic", defaultJobSuccessTopic);
			}
		}

		String failureTopicsProp = properties.getProperty(userPropCategory, "FAILURE_TOPICS");
		// Same null meaning as successTopics.
		List<String> failureTopics = null;
		if (failureTopicsProp != null && !failureTopicsProp.isEmpty()) {
			failureTopics = StringProcessor.sdfStringToList(failureTopicsProp);
			if (failureTopics.size() > 1) {
				for (int i = 0; i < failureTopics.size(); i++) {
					String idx = "{" + i + "}";
					request.setNMDirective("jobfailure_topic" + idx, failureTopics.get(i));
				}
			} else if (failureTopics.size() == 1 && failureTopics.get(0).isEmpty() == false) {
				request.setNMDirective("jobfailure_topic", failureTopics.get(0));
			} else {
				failureTopics = null;
			}
		}
		
		if (failureTopics == null) {
			// the failureTopic is not present
			final boolean hasConfigPropNotifJobFailure = hasConfigProp(defaultJobFailureTopic);
			// A request directive nm_jobfailure_topic keeps the default from being applied.
			final boolean hasDirectiveNotifNMJobFailureTopic = this.getNMDirectives().containsKey("jobfailure_topic");
			// If the topic is in the config file, don't override the set topic name
			// which was specified with the directive "nm_jobfailure_topic"
			if ((hasConfigPropNotifJobFailure) && !(hasDirectiveNotifNMJobFailureTopic)) {
				request.setNMDirective("jobfailure_topic", defaultJobFailureTopic);
			}
		}
	}

	/**
	 * Treats null and "" alike as absent.
	 */
	private boolean hasConfigProp(String configProp) {
		return (configProp != null) && (configProp.length() != 0);
	}

	// Accessors
	public Map<String,String> getWorkspaceProperties() { 
		// These accessors return the internal maps themselves, so entries a caller adds before
		// createTransformationRequest are sent with the request.
		return workspaceProperties_; 
	}

	public Map<String,String> getParameters() { 
		return publishedParams_; 
	}
	
	public Map<String,String> getNMDirectives() {
		return nmDirectives_;
	}
	public Map<String,String> getQueryParams() { 
		return queryParams_; 
	}
	
	public Map<String,String> getServiceOptions() { 
		return serviceOptions_; 
	}
	
	public String getWorkspaceName() { 
		return workspaceName_; 
	}

	public String getRepositoryName() { 
		return repName_; 
	}

	public IFMEWorkspace getWorkspace() { 
		return workspace_; 
	}
	
	public IFMEServerSession getServerSession() { 
		return serverSession_; 
	}

	public IFMEServerSession getSchedulerSession() {
		return schedulerSession_;
	}

	public String getToken() {
		return token_;
	}

	public String getUserID() {
		return userID_;
	}
	  		  
	public IFMEResourceBundle getResourceBundle() { 
		return resBundle_; 
	}
	
		/**
	 * Common logic for handling exceptions thrown from the FMEServer API.
	 */ 
	public void handleServerException(FMEServerException ex, HttpServletRequest req, HttpServletResponse resp,
			IServiceResponse response) throws javax.servlet.ServletException, ServiceResponseException {
		// Authentication and authorization failures go to doChallenge; every other server error
		// becomes a failure status with HTTP 500.
		if (ex.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHENTICATION || 
				ex.getExceptionType() == FMEServerException.FMEServerExceptionType.AUTHORIZATION) {
			doChallenge(ex, req, resp, response);
		} else {
			response.addChild("statusInfo", "status", "failure");
			response.addChild("statusInfo", "message", ex.getLocalizedMessage());
			response.setStatus(500);
		}
	}

	/**
	 * Common logic for handling exceptions thrown from the servlet API.
	 */
	public void handleWebServiceException(FMEWebServiceException ex, HttpServletRequest req, HttpServletResponse resp,
			IServiceResponse response) throws javax.servlet.ServletException, ServiceResponseException {
		// Only UNAUTHORIZED is challenged; other errors use the status code carried by the
		// exception.
		if (ex.getExceptionType() == FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED) {
			doChallenge(ex, req, resp, response);
		} else {
			response.addChild("statusInfo", "status", "failure");
			response.addChild("statusInfo", "message", ex.getLocalizedMessage());
			response.setStatus(ex.getExceptionCode());
		}
	}
	
	/**
	 * If we don't have a token, issue a Basic authentication challenge;
	 * otherwise return a 401 (unauthorized) status with the failure message.
	 */
	private void doChallenge(Exception ex, HttpServletRequest req, HttpServletResponse resp, IServiceResponse response) throws javax.servlet.ServletException, ServiceResponseException {
		// With no token, a Basic challenge is written straight to resp and the service response is
		// left untouched. With a token, the failure and a 401 are recorded in the service response
		// instead.
		String token = FMEDownloadServiceUtility.getRequestParameter(req, "token");
		if (token.length() == 0) {
				warn(410016);
				try {
					HTTPBasicAuthentication.challenge(resp);
				} catch (IOException e) {
					throw new javax.servlet.ServletException(e);
				}
		} else {
			response.addChild("statusInfo", "status", "failure");
			response.addChild("statusInfo", "message", ex.getLocalizedMessage());
			response.setStatus(401);
		}
	}

	/**
	 * Gives each published parameter whose name starts with "DestDataset" and whose default is
	 * empty the value "placeholder". The name prefix is case-sensitive, and each default value
	 * must be non-null because equals is called on it.
	 */
	@SuppressWarnings("unchecked")
	private void fixDestDatasetParams(IFMETransformationRequest request, IFMEWorkspace ws) {
		// Provide values for all destination dataset parameters
		List<IFMEParameter> publishedParams = ws.getParameters();
		for (IFMEParameter param : publishedParams) {
			String paramName = param.getName();
			String paramValue = param.getDefaultValue();
			if (paramName.startsWith("DestDataset") && paramValue.equals("")) {
				request.setPublishedParameter(paramName, "placeholder");
			}
		}
	}

	/**
	 * Called once or twice per request, and each call writes into the same maps. Prefixes fme_,
	 * tm_, nm_ and opt_ are matched in any case. Other parameters are published only when the
	 * workspace declares a parameter of exactly that name. With isKmlOrKmz set, a BBOX parameter
	 * is also split into the four bbox parameters.
	 */
	private void parseQueryParams(HttpServletRequest req, boolean isKmlOrKmz) {
		Map<String,String> wsParamsMap = new HashMap<>();
		
		// include directive parameters and published parameters
		String param, value;
		// The map below is used only as a set of declared parameter names; its values are never
		// read.
		Enumeration<?> name;
		for (IFMEParameter ep : workspace_.getParameters()) {
			wsParamsMap.put(ep.getName(), "");
		}
		// looks like all request parameters are automatically url-decoded!
		name = req.getParameterNames();
		// The servlet container has already URL-decoded these names and values.
		while(name.hasMoreElements()){
			param = (String) name.nextElement();
			
			String[] values = req.getParameterValues(param);

			// Several values for one name are joined with single spaces; "a=1&a=2" gives a="1 2".
			if (values.length == 1) {
				value = values[0];
			} else {
				StringBuilder sb = new StringBuilder();
				for (String part : values) {
					sb.append(part).append(" ");
				}
				value = sb.toString().trim();
			}

			// Components of input in composite receptacles will be space-separated
			if (param.contains("URLEncoded")) {
				// Restore each plus that was decoded into a space. Replace all because this handles multiple parts.
				value = value.replace(' ', '+');
			}
			
			// Stored under the raw name before prefix routing, so "fme_X" appears both here and as
			// X in fmeDirectives_.
			queryParams_.put(param, value);

			String paramLC = param.toLowerCase();
			// The test uses the lowercased name but the stored key keeps the original case after
			// the prefix: "FME_Debug" becomes Debug.
			if (paramLC.startsWith("fme_")) {
				param = param.substring("fme_".length());
				fmeDirectives_.put(param, value);
			} else if (paramLC.startsWith("tm_")) {
				param = param.substring("tm_".length());
				tmDirectives_.put(param, value);
			} else if (paramLC.startsWith("nm_")) {
				param = param.substring("nm_".length());
				nmDirectives_.put(param, value);
			} else if (paramLC.startsWith("opt_")) {
				// Unlike the other prefixes, opt_ keys keep their prefix and are lowercased whole.
				serviceOptions_.put(paramLC, value);
			} else {
				if (isKmlOrKmz)
				{
					// look for BBOX parameter
					if (param.equalsIgnoreCase("BBOX")) {
						// translate BBOX into bbox parameters in the expected order
						String[] coords = value.split(",");
						// Exactly four comma-separated values are needed; "BBOX=-120,48,-119,49"
						// gives bboxWest=-120, bboxSouth=48, bboxEast=-119, bboxNorth=49, and any
						// other count is ignored.
						if (coords.length == 4) {
							publishedParams_.put("bboxWest", coords[0]);
							publishedParams_.put("bboxSouth", coords[1]);
							publishedParams_.put("bboxEast", coords[2]);
							publishedParams_.put("bboxNorth", coords[3]);
						}
					}
				}
				
				// check that the parameter is valid before adding it
				if (wsParamsMap.containsKey(param)) {
					// separate bboxEast, bboxWest etc. parameters may be passed
					// in addition to bbox=88,88,88,88
					if ("bboxWest".equalsIgnoreCase(param) ||
						"bboxEast".equalsIgnoreCase(param) ||
						"bboxNorth".equalsIgnoreCase(param) ||
						"bboxSouth".equalsIgnoreCase(param)) {
						// don't override parameter specified using the KML convention of
						// setting bbox=88,88,88,88
						if (!publishedParams_.containsKey(param)) {
							// A bbox value that is already present, whether from BBOX or from the
							// first parse pass, is not overwritten.
							publishedParams_.put(param, value);
						}
					} else {
						// Only parameters declared in the workspace reach here, matched
						// case-sensitively, so "myparam" does not match "MyParam".
						publishedParams_.put(param, value);
					}
				}
			}
		}
	}

	/**
	 * Sets repName_ and workspaceName_ before the lookups, so they hold the requested names even
	 * when the lookup fails. A missing repository or workspace becomes NOT_FOUND, and other server
	 * errors are wrapped.
	 */
	private IFMEWorkspace getRepWorkspace(ServiceURI uri) throws FMEWebServiceException {
		repName_ = uri.repository;
		workspaceName_ = uri.workspace;
		
		try {
			// get the repository
			
			IFMERepositoryManager repoMan = serverSession_.getRepositoryManager();
			// Runs only after the session exists, since serverSession_ is dereferenced first.
			if (repoMan == null) {
				throw new FMEWebServiceException(resBundle_.getMessage(410019));
			}
			IFMERepository rep = repoMan.getRepository(repName_);
			if (rep == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410020, repName_));
			}
			// get the workspace
			IFMEWorkspace workspace = rep.getWorkspace(workspaceName_);
			if (workspace == null) {
				throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, resBundle_.getMessage(410021, workspaceName_));
			}
			return workspace;
		}
		catch (FMEServerException exp) {
			// wrap the FMEServerException with an FMEWebServiceException
			throw new FMEWebServiceException(exp);
		}
	}
	
	/**
	 * Find the mime type for the dataset corresponding to the outputWriter from
	 * the workspace with userProperty OUTPUT_WRITER or the only dataset if
	 * there is only one.
	 */
	@SuppressWarnings("unchecked")
	private Optional<String> getMimeType(IFMEWorkspace ws, String userPropCategory, String userPropName) {
		// Needs exactly one selected writer, matched against the first KEYWORD_SUFFIX entry of
		// each destination dataset. Or, when no writer is selected, the workspace must have
		// exactly one destination dataset. Two or more selected writers, or no match, give empty.
		// The only caller passes workspace_ as ws.
		ArrayList<String> outputWriters = getOutputWriters(workspace_, userPropCategory, userPropName);
		List<IFMEDataset> destDatasets = ws.getDestinationDatasets();
		if (outputWriters.size() == 1) {
			String outputWriter = outputWriters.get(0);
			for(IFMEDataset destDataset : destDatasets) {
				final IFMEPropertyAccessor propAcc = destDataset.getPropertyAccessor();
				final List<String> keywordSuffix = propAcc.getAllProperties("KEYWORD_SUFFIX");
				// Datasets without KEYWORD_SUFFIX entries cannot be matched and are skipped.
				if(keywordSuffix.size() == 0) {
					// we don't have any KEYWORD_SUFFIX information, so try another dataset
					continue;
				}
				// Only the first entry, the writer keyword, is compared; the remaining entries are
				// passed to extractMime for suffix matching.
				String keyword = keywordSuffix.get(0);
				if (outputWriter.equals(keyword)) { // could have been REPLACEFEATURETYPE
					String mimeTypeProp = propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE");
					return extractMime(mimeTypeProp, keywordSuffix);
				}
			}
		} else if (outputWriters.size() == 0 && destDatasets.size() == 1) {
			final IFMEPropertyAccessor propAcc = destDatasets.get(0).getPropertyAccessor();
			return extractMime(propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE"), propAcc.getAllProperties("KEYWORD_SUFFIX"));
		}
		return Optional.empty();
	}
	
	/**
	* Try to work out the mime type from
	* (1) A dataset style string
	* (2) A mime type string for a single dataset
	* (3) A blank string
	* (4) A mimes group specifically for multiple values
	*/
	private Optional<String> extractMime(String mimeTypeString, List<String> keywordSuffixPairs) {
		// Both the single-token and the multi-token cases are handled here. A trailing
		// ADD_DISPOSITION is cut off first, so "application/zip ADD_DISPOSITION" gives
		// "application/zip". A string with spaces is read as pairs of extension and mime type, and
		// the extension of any keyword/suffix entry containing a dot selects one. For example
		// ".kml A .kmz B" with entry "out.kmz" gives B.
		if (mimeTypeString == null || mimeTypeString.length() == 0) {
			// No mime type is set
			return Optional.empty();
		}
		if (mimeTypeString.endsWith("ADD_DISPOSITION")) {
			mimeTypeString = mimeTypeString.substring(0, mimeTypeString.indexOf("ADD_DISPOSITION"));
			mimeTypeString = mimeTypeString.trim();
		}
		String[] inputArray = mimeTypeString.split(" ");
		if (inputArray.length > 1) {
			// This is either a multi-part mime group or a dataset style list
			// We need to search for the writer keyword in the mime group
			for (String suffix : keywordSuffixPairs) {
				// Entries without a dot, such as writer keywords, cannot supply an extension and
				// are skipped.
				if (suffix.contains(".")) {
					suffix = suffix.substring(suffix.lastIndexOf('.'));
					// See if we can find a matching position in the style string
					for (int i = 0; (i + 1) < inputArray.length; i += 2)
					{
						// Only even positions are tested as extensions, and the token after a
						// match is returned as the mime type.
						if (inputArray[i].startsWith(suffix)) {
							return Optional.of(inputArray[i+1]);
						}
					}
				}
			}
			// We failed to find keywords to discover the mime
			return Optional.empty();
		}
		// This will be the only mime type if there is a single dataset being sent to the web service
		return Optional.of(mimeTypeString);
	}
		
	/**
	 * @param ws Workspace to extract dataset information from
	 * @return list of keywords and a suffixes, appearing alternately
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String> getWriterKeywordSuffix(IFMEWorkspace ws) {
		// Flattens KEYWORD_SUFFIX entries from every destination dataset in order, so callers read
		// them as keyword, suffix, keyword, suffix pairs.
		ArrayList<String> output = new ArrayList<>();
		List<IFMEDataset> fmeDestDatasets = ws.getDestinationDatasets();
		for (IFMEDataset fmeDataset : fmeDestDatasets) {
			IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();
			output.addAll(propAcc.getAllProperties("KEYWORD_SUFFIX"));
		}
		return output;
	}

	/**
	 * application/zip always needs a disposition. For any other mime type, the first destination
	 * dataset whose MIME_TYPE property contains that type decides, and it needs one only if that
	 * property ends with ADD_DISPOSITION. For example "application/json ADD_DISPOSITION" makes
	 * "application/json" true. No matching dataset gives false.
	 */
	private boolean isDispositionNeeded(String mimeType) {
		boolean needDisposition = false;
		if (mimeType.equals("application/zip")) {
			needDisposition = true;
		}
		else {
			// we may get a mime type with keyword set, like:
			// "application/xml MYKEYWORD1" or "application/json"

			List<IFMEDataset> dest = workspace_.getDestinationDatasets();
			// traverse all destination datasets
			for (IFMEDataset aDest : dest) {
				final IFMEPropertyAccessor propAcc = aDest.getPropertyAccessor();
				String mimeTypeProp = propAcc.getProperty("METAFILE_PARAMETER", "MIME_TYPE");
				// The caller has a desired mime type
				// The transformer already defines a preferred mime type
				// And this further defines the desired disposition
				if (mimeTypeProp != null && mimeTypeProp.contains(mimeType)) {
					if (mimeTypeProp.endsWith("ADD_DISPOSITION")) {
						needDisposition = true;
					}
					break;
				}
			}
		}
		return needDisposition;
	}

	/**
	 * Returns the destination datasets of a given workspace named by the opt_writer
	 * service option or, when that option is absent, by the workspace property with
	 * the given category and name.
	 */
	public List<IFMEDataset> getDestinationDatasets(IFMEWorkspace workspace, String propCategory, String propName) {
		// Delimit the output writers on comma when an output writer list is specified in the service option opt_writer,
		// but delimit on space when the writers are specified in the workspace property
		String outputWriterParam = serviceOptions_.get("opt_writer");
		String delimiter = ",";
		if (StringUtils.isEmpty(outputWriterParam)) {
			IFMEPropertyAccessor properties = workspace.getPropertyAccessor();
			outputWriterParam = properties.getProperty(propCategory, propName);
			delimiter = " ";
		}
		boolean allOutputWriters = kServicePropAll.equalsIgnoreCase(outputWriterParam);
		Set<String> outputWriters = new HashSet<>();
		// An empty or missing list selects nothing unless it was "All"; the set also removes
		// duplicate names.
		if (StringUtils.isNotEmpty(outputWriterParam)) {
			outputWriters.addAll(Arrays.asList(outputWriterParam.split(delimiter)));
		}
		List<IFMEDataset> datasets = new ArrayList<>();
		for (IFMEDataset dataset : workspace.getDestinationDatasets()) {
			if (allOutputWriters || outputWriters.contains(dataset.getName()))
				datasets.add(dataset);
		}
		return datasets;
	}
	
	/**
	 * Reduces the selected destination datasets to their names, in workspace order.
	 */
	@SuppressWarnings({"unchecked"})
	private ArrayList<String> getOutputWriters(IFMEWorkspace workspace, String propCategory, String propName) {
		ArrayList<String> outputWriters = new ArrayList<>();
		for (IFMEDataset dataset : getDestinationDatasets(workspace, propCategory, propName)) {
			outputWriters.add(dataset.getName());
		}
		return outputWriters;
	}

	/**
	 * Returns [keyword, suffix] for the first source dataset whose first KEYWORD_SUFFIX entry
	 * equals the category's HTTP_DATASET property and which has at least two entries. Otherwise,
	 * including when the category is missing, it returns an empty list.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<String> getHttpDatasetSuffix(IFMEWorkspace workspace, String propCategory) {
		ArrayList<String> datasetSuffix = new ArrayList<>();
		// Get the name of the HTTP_DATASET;
		final IFMEPropertyAccessor properties = workspace.getPropertyAccessor();
		String httpDatasetKeyword = "";
		// The category is checked first so that a workspace without it yields an empty list.
		if (properties.getAllPropertyCategories().contains(propCategory)) {
			String httpDatasetProp = properties.getProperty(propCategory, "HTTP_DATASET");
			if ((httpDatasetProp != null) && (!httpDatasetProp.equals(""))) {
				httpDatasetKeyword = httpDatasetProp;
			}
		}
		if (httpDatasetKeyword.length() > 0) {
			List<IFMEDataset> sourceDatasets = workspace.getSourceDatasets();
			for (IFMEDataset fmeDataset : sourceDatasets) {
				final IFMEPropertyAccessor propAcc = fmeDataset.getPropertyAccessor();
				List<String> keywordSuffix = propAcc.getAllProperties("KEYWORD_SUFFIX");
				if (keywordSuffix.size() > 1) {
					if (httpDatasetKeyword.equals(keywordSuffix.get(0))) {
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
	 * Dispatches on the URI scheme, ignoring case: http and https are fetched over HTTP, ftp over
	 * FTP. A URL with no scheme, such as "host/x", and any other scheme are reported as errors,
	 * and a syntax error is wrapped.
	 */
	private void writeURLContent(String url, String outputFileName) throws FMEWebServiceException {
		if (url == null || url.length() == 0) {
			throw new FMEWebServiceException(resBundle_.getMessage(410035, "null"));
		}
		try {
			/*
			Correct URL format is: scheme://[user_name:password@]host_name[:port]/path/file
			Supported scheme names are: ftp, http, https
			Optional: user_name:password@ is used for FTP access
			Optional: :port is used if not using the standard port (80 for HTTP(S), 21 for FTP)
			*/
			URI uri = new URI(url);
			String protocol = uri.getScheme();
			if (protocol == null) {
				// This is an error, report it.
				throw new FMEWebServiceException(resBundle_.getMessage(410035, url));
			} else if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
				getHTTPDataset(url, outputFileName);
			} else if (protocol.equalsIgnoreCase("ftp")) {
				getFTPDataset(url, outputFileName);
			} else {
				// This is an error, report it.
				throw new FMEWebServiceException(resBundle_.getMessage(410034, url));
			}
		} catch (URISyntaxException e) {
			throw new FMEWebServiceException(e);
		}
	}
	
	/**
	 * Writes the response body to outputFileName. A status outside 200-299 is raised as an
	 * IOException and wrapped.
	 */
	private void getHTTPDataset(String url, String outputFileName) throws FMEWebServiceException {
        // Create HTTP get object
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        
        InputStream reader = null;
        FileOutputStream out = null;
        try {
        	HttpResponse response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			// Integer division maps 200-299 to 2, so 204 passes and 302 or 404 fail.
			if (statusCode / 100 != 2) {
				throw new IOException("Unexpected HTTP status " + statusCode + " for " + url);
			}
			HttpEntity entity = response.getEntity();
			// A response with no entity leaves the temp file as it was.
			if (entity != null) {
				reader = entity.getContent();
				out = new FileOutputStream(outputFileName); 
				byte[] buf = new byte[1024];
				for (int len; (len = reader.read(buf)) != -1;){
					out.write(buf, 0, len);
				}
				out.flush();
			}
		} catch (IOException e) {
			throw new FMEWebServiceException(e);
		} finally {
			// Closes the file before the network stream; closeQuietly ignores nulls, so an early
			// failure is handled.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(reader);
		}
	}

	/**
	 * Connects to the URL's host, logs in, and retrieves the URL path in binary passive mode into
	 * outputFileName. A bad reply code, failed login or failed transfer disconnects and raises an
	 * error.
	 */
	private void getFTPDataset(String url, String outputFileName) throws FMEWebServiceException {
		try {
			URI uri = new URI(url);
			FTPClient ftp = new FTPClient();
			String server = uri.getHost();
			int port = uri.getPort();
			// getPort returns -1 when the URL has no port, which selects the client's default
			// port.
			if (port > 0) {
				ftp.connect(server, port);
			} else {
				ftp.connect(server);
			}
			
			// User info "u:p" gives user u and password p, and "u" alone gives user u with an
			// empty password. Something like "u:p:x" splits into three parts and keeps the
			// anonymous login.
			String user = "anonymous";
			String password = "";
			String userInfo = uri.getUserInfo();
			if (userInfo != null){
				if (userInfo.contains(":")) {
					String[] parts = userInfo.split(":");
					if (parts.length == 2) {
						user = parts[0];
						password = parts[1];
					}
				} else {
					user = userInfo;
				}
			}
			// The reply code checked here is the one from connect, since no other command has been
			// sent yet.
			int reply = ftp.getReplyCode();
			if(!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				throw new FMEWebServiceException(resBundle_.getMessage(410036, server, port, reply));
 			}
			if (!ftp.login(user, password)) {
				ftp.disconnect();
				// never put the password into the message
				throw new FMEWebServiceException(resBundle_.getMessage(410037, server, port, user, "********"));
			}
			// Binary type and passive mode are set before the transfer so that the file bytes are
			// not altered.
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			OutputStream output = new FileOutputStream(outputFileName);
			boolean retrieved = ftp.retrieveFile(uri.getPath(), output);
			output.close();
			if (!retrieved) {
				int failReply = ftp.getReplyCode();
				ftp.disconnect();
				throw new IOException("FTP transfer failed with reply " + failReply);
			}
			// A NOOP after the transfer confirms the control connection before logout.
			ftp.noop(); // check that control connection is working OK

			ftp.logout();
			ftp.disconnect();

		} catch (URISyntaxException | IOException e) {
			throw new FMEWebServiceException(e);
		}
	}

	/**
	 * Assumes the caller has checked to see it is a request with a Post body.
	 * 
	 */
	private boolean writePostBodyToFile(HttpServletRequest req, String fileName) {
		// Returns true only when at least one byte was copied; an empty body deletes the file. Any
		// exception logs an error and returns false, leaving whatever was written.
		boolean retVal = false;
		File file = new File(fileName);
		try (InputStream inStream = req.getInputStream();
		FileOutputStream fileoStream = new FileOutputStream(file)) {
			// Reads all bytes from an input stream and writes them to an output stream
			int totalBytes = IOUtils.copy(inStream, fileoStream);
			if (totalBytes > 0) {
				retVal = true;
			}
			else {
				file.delete();
			}
		} catch (Exception e) {
			error(410033,fileName, e.getLocalizedMessage());
			retVal = false;
		}
		return retVal;
	}
	
	/**
	 * Defaults to true when opt_showresult is absent; any value Boolean.parseBoolean does not read
	 * as true, such as "yes", gives false.
	 */
	public boolean showFMETransResult() {
		String showResults = serviceOptions_.get("opt_showresult");
		return ((showResults == null) || Boolean.parseBoolean(showResults));
	}

	// Logging conveniences
	private void inform(int msgNum, Object... msgArgs)
	{
		// Messages are logged as "<number> : <text>", with the text formatted from the bundle with
		// the given arguments.
		messageLogger_.inform(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
	}
	
	private void warn(int msgNum, Object... msgArgs)
	{
		messageLogger_.warn(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
	}
	
	private void error(int msgNum, Object... msgArgs)
	{
		messageLogger_.error(msgNum + " : " + resBundle_.getMessage(msgNum, msgArgs));
	}

	/**
	 * Compared ignoring case, so "ALL" or "all" also selects every writer.
	 */
	private static final String kServicePropAll = "All";
	private static final String kCommonResPrefix = "clients.common.";

	/**
	 * sourceType is "SERVER_APPS" or "AR_APPS" and id is the app ID as a string; both are passed
	 * to transactJob or submitJob.
	 */
	private record FlowAppContext(String name, String id, String sourceType, boolean requiresAuthentication) {
	}
}
