package COM.elrolix.webservices.fmerest.legacy;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.web.FileHttpRequest;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.web.marshaling.reader.WebFormatReader.Type;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.SyntaxDialect;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.MalformedRequestPayload;
import COM.elrolix.webservices.fmerest.legacy.library.exceptions.UnsupportedMediaTypeException;
import COM.elrolix.webservices.genericdownload.FMEDownloadServiceUtility;
import COM.elrolix.webservices.request.IServiceRequest;
import COM.elrolix.webservices.request.JSONServiceRequest;
import COM.elrolix.webservices.request.MultipartFormDataServiceRequest;
import COM.elrolix.webservices.request.PostBackServiceRequest;
import COM.elrolix.webservices.request.RequestFormatType;
import COM.elrolix.webservices.request.RequestMethod;
import COM.elrolix.webservices.request.XMLServiceRequest;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.RestResponseElement;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.json.JSONException;

/**
 * <p>
 * Object contains service resources helper. Helps to create service classes and
 * connect FME Server.
 * </p>
 *
 */
public class RestRequestHelper
        implements IFMEServerAPIConstants, IFMEDownloadServiceConstants, IFMERestConstants {
  /*
   * Specifies the session with FME Server
   */
  private IFMEServerSession serverSession_;

  /*
   * Specifies the session with FME Server Scheduler
   */
  private IFMEServerSession schedulerSession_;

  /*
   * Specifies the session with FME Server Notifier
   */
  private IFMEServerSession notifierMgrSession_;

  /*
   * Specifies the session with FME Server Relayer
   */
  private IFMEServerSession relayerMgrSession_;

  /*
   * Specifies the session with FME Server Configuration Service
   */
  private IFMEServerSession configurationMgrSession_;

  /*
   * Specifies the server name to connect.
   */
  private String serverName_;

  /*
   * Specifies the server port to connect.
   */
  private int serverPort_;
  /*
   * Specifies the scheduler port
   */
  private int schedulerPort_;

  /*
   * Specifies the request port for notifier session
   */
  private int notifierReqPort_;

  /*
   * Specifies the request port for relayer session
   */
  private int relayerReqPort_;

  /*
   * Specifies the request port for configuration service session
   */
  private int configurationReqPort_;

  /*
   * Specifies the user name.
   */
  private String userID_ = "";

  /*
   * Specifies the password.
   */
  private String password_ = "";

  /*
   * Specifies a security token to connect to FME Server.
   */
  private String token_ = "";

  /*
   * Specifies the Client ID passed in if the token is tied to a specific client
   * ID
   */
  private String clientID_ = "";

  /*
   * Specifies the token provider URL.
   */
  private String tokenProviderURL_;

  /*
   * Specifies the message logger.
   */
  protected MessageLogger messageLogger_ = null;

  /*
   * List of fail-over server names
   */
  private String failoverServerNames_ = "";

  /*
   * Specifies the resource path.
   */
  private String resourcePath_ = "";

  /*
   * Specifies the servlet request.
   */
  private HttpServletRequest servletRequest_ = null;

  /*
   * Specifies the servlet response.
   */
  private HttpServletResponse servletResponse_ = null;

  /*
   * Specifies the servlet context.
   */
  private ServletContext servletContext_ = null;

  /*
   * A file enabled http request.
   */
  private FileHttpRequest fileRequest_ = null;

  /*
   * resource helper
   */
  private WebServiceResourceHelper resHelper_ = null;

  /*
   * Connection manager associated with the servlet context
   */
  private FMEServerConnectionMgr connectionMgr_ = null;

  /**
   * <p>
   * <strong>Constructor</strong>. Defines an object contains service resources
   * helper.
   * </p>
   * 
   * @param resourceHelper
   *          Helper that loads resources for servlets.
   * @param servletContext
   *          Servlet context.
   * @param request
   *          HttpServletRequest object.
   * @param response
   *          HttpServletResponse object.
   */
  public RestRequestHelper(WebServiceResourceHelper resourceHelper,
      ServletContext servletContext,
      HttpServletRequest request,
      HttpServletResponse response, boolean bParseFiles) {
    resHelper_ = resourceHelper;
    messageLogger_ = resourceHelper.getMessageLogger();
    servletContext_ = servletContext;
    servletRequest_ = request;
    servletResponse_ = response;

    Properties propertiesFile = resourceHelper.getPropertiesFile();

    serverName_ = propertiesFile.getProperty("SERVER_NAME");
    // Integer.parseInt throws NumberFormatException if a port property is missing or not numeric,
    // so all five port keys must be present in the properties file.
    serverPort_ = Integer.parseInt(propertiesFile.getProperty("SERVER_PORT"));
    schedulerPort_ = Integer.parseInt(propertiesFile.getProperty("SCHEDULER_PORT"));
    notifierReqPort_ = Integer.parseInt(propertiesFile.getProperty("NOTIFIER_REQUEST_PORT"));
    relayerReqPort_ = Integer.parseInt(propertiesFile.getProperty("RELAYER_REQUEST_PORT"));
    configurationReqPort_ = Integer.parseInt(propertiesFile.getProperty("CONFIGURATION_REQUEST_PORT"));
    // A missing key yields null and replaces the "" default; the failover check in the connect
    // methods tests for both null and "".
    failoverServerNames_ = propertiesFile.getProperty("FAILOVER_SERVER_NAME");
    clientID_ = propertiesFile.getProperty("SECURITY_CLIENT_ID");
    // These defaults are replaced by the Basic credentials in connectToServer whenever no token is
    // supplied.
    userID_ = propertiesFile.getProperty("DEFAULT_USER_ID");
    password_ = propertiesFile.getProperty("DEFAULT_PASSWORD");
    resourcePath_ = propertiesFile.getProperty("RESOURCE_PATH");
    tokenProviderURL_ = propertiesFile.getProperty("TOKEN_PROVIDER");

    connectionMgr_ =
        (FMEServerConnectionMgr) servletContext_.getAttribute("FMEConnectionManager");

    // When the multipart body cannot be parsed, fileRequest_ stays null and getParameter falls
    // back to the plain servlet request, so the constructor itself never fails on an upload error.
    if (bParseFiles && FileHttpRequest.isMultipartContent(servletRequest_)) {
      String tempDir = System.getProperty("java.io.tmpdir"); // get the java tmp
      // dir
      try {
        fileRequest_ = new FileHttpRequest(servletRequest_, tempDir);
      } catch (org.apache.commons.fileupload.FileUploadException e) {
      }
    }
  }

  /**
   * <p>
   * Returns the service response object after using the format string.
   * </p>
   * @param format format string.
   * 
   * @return Service response object.
   * 
   * @throws ServiceResponseException - if there is SRE 
   */
  public IServiceResponse createServiceResponse(String format) throws ServiceResponseException {
	    String resourceURI = servletRequest_.getRequestURI();

	    // A single trailing slash is dropped so that "/x.json/" is matched by extension like
	    // "/x.json".
	    if (resourceURI.endsWith("/")) {
	    	resourceURI = resourceURI.substring(0, resourceURI.length() - 1);
	    }

	    IServiceResponse serviceResponse = null;
	    String ext = resourceURI.substring(resourceURI.lastIndexOf('.') + 1).toLowerCase();
	    if (ext.equals("json") || ext.equals("xml") || ext.equals("html")) {
	    	format = ext;
	    }

	    // The URI extension is checked before the format argument, and on a match the format is
	    // never read. If no extension matches, format must not be null.
	    if ((resourceURI.toLowerCase().endsWith(".json")) 
	    		|| (format.equalsIgnoreCase("json"))) {
	    	serviceResponse = new JSONResponse();
	    } else if ((resourceURI.toLowerCase().endsWith(".xml"))
	    		|| (format.equalsIgnoreCase("xml"))) {
	    	serviceResponse = new XMLResponse();
	    } else if ((resourceURI.toLowerCase().endsWith(".html"))
	    		|| (format.equalsIgnoreCase("html"))) {
	    	HTMLResponseXT hXTResponse = new HTMLResponseXT();
	    	hXTResponse.setTemplateFilter("default");
	    	serviceResponse = hXTResponse;
	    }
	    // This is null when neither the extension nor the format is json, xml or html, so callers
	    // must handle a null response.
	    return serviceResponse;
  }

  /**
   * Return The Service Request Object
   * @param path path object
   * 
   * @param mapTags Map Tag for collecting the tag values
   * 
   * @return Service Request Object.
   * 
   * @throws IOException - if IOE 
   * 
   * @throws MalformedRequestPayload if JSONE
   * 
   * @throws UnsupportedMediaTypeException - if unsupported 
   */
  public IServiceRequest createServiceRequest(Pather path, Map<String, String> mapTags)
		throws IOException, MalformedRequestPayload, UnsupportedMediaTypeException {
	    // valueOf throws IllegalArgumentException for any HTTP method name that RequestMethod does
	    // not define.
	    RequestMethod method = RequestMethod.valueOf(servletRequest_.getMethod());

	    try {
		    // Instantiate object to in-bound request.
	    	Type enContentType = WebFormatReader.determineType(servletRequest_);
			    
		    if (enContentType == Type.JSON) {
		        try {
		            return new JSONServiceRequest(servletRequest_, SyntaxDialect.Default,
		                    servletRequest_.getReader(), path, method, mapTags);
		        } catch (IllegalArgumentException iae) {
		            throw new MalformedRequestPayload(iae);
		        }
		    } else if (enContentType == Type.XML) {
		        try {
		            return new XMLServiceRequest(servletRequest_, SyntaxDialect.CollectionWrapped,
		                    servletRequest_.getReader(), path, method, mapTags);
		        } catch (IllegalArgumentException iae) {
		            throw new MalformedRequestPayload(iae);
		        }
		    } else if (enContentType == Type.MultiPart) {
		        try {
		            // This reuses fileRequest_ when the constructor already parsed the body, and
		            // otherwise parses the body into a new FileHttpRequest.
		            return new MultipartFormDataServiceRequest(
		                    fileRequest_ != null ? fileRequest_ : new FileHttpRequest(servletRequest_),
		                    path, method, mapTags);
		        } catch (FileUploadException fue) {
		            throw new MalformedRequestPayload(fue);
		        }
		    } else if (servletRequest_.getContentLength() > 0
		            && enContentType != Type.FORM) { // We will still try and
		                                             // process request - but
		                                             // won't
		                                             // extract parameter list
		        throw new UnsupportedMediaTypeException(servletRequest_.getContentType(),
		                Arrays.asList(new String[] { RequestFormatType.JSON.name(), 
				                RequestFormatType.XML.name(),
				                RequestFormatType.FORM.name(), RequestFormatType.MULTI.name() }));
		    }
		    
		    // Parameters of a form or bodiless request are read from the servlet request itself.
		    return new PostBackServiceRequest(servletRequest_, path, method, mapTags);
	    } catch(JSONException jpe2) {
	        throw new MalformedRequestPayload(jpe2);
	    }
  }
	  
  
  /**
   * <p>
   * Connects the server.
   * </p>
   * 
   * @throws FMEWebServiceException
   *           FME Web Service exception.
   */
  public void connectToServer(FMEServerConnectionMgr.SessionType process)
      throws FMEWebServiceException {
    try {
      // When both the token and user/password exist, use the token first
      token_ = getParameter("token");
      // A token parameter takes precedence over Basic credentials. getParameter returns "" rather
      // than null when the parameter is absent, so the length test is what decides.
      if ((token_ != null) && (token_.length() > 0)) {
        connectServerByToken(process, token_);

      } else {
        // token not found, try user/password
        messageLogger_.inform(418048);
        // extract the user and password from the Authorization header
        HTTPBasicAuthentication basicAuth =
            new HTTPBasicAuthentication(servletRequest_);
        // If the Authorization header fails validation, the request is rejected as UNAUTHORIZED
        // before any session is checked out.
        boolean authenticated = basicAuth.validate();
        if (!authenticated) {
          throw new FMEWebServiceException(
              FMEWebServiceException.FMEWebServiceExceptionType.UNAUTHORIZED);
        }
        // The Basic credentials overwrite the property defaults, so getUserID and getPassword
        // report the caller afterwards.
        userID_ = basicAuth.getUsername();
        password_ = basicAuth.getPassword();
        messageLogger_.inform(418049, userID_);
        connectServerByUserIDPwd(process, userID_, password_);
      }
    } catch (FMEServerException e) {
      // Server-side failures from either connect path reach callers only as
      // FMEWebServiceException.
      throw new FMEWebServiceException(e);
    }
  }

  private void connectServerByUserIDPwd(FMEServerConnectionMgr.SessionType process, String userName,
                                        String password)
    throws FMEServerException {
    // This session only builds the connection info; the session actually used is the one returned
    // by checkOut.
    IFMEServerSession serverSession = FMEServer.createServerSession();

    // CORE, and any type not listed below, uses the core server port.
    int port = serverPort_;
    if (process == FMEServerConnectionMgr.SessionType.SCHEDULER)
      port = schedulerPort_;
    else if (process == FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER)
      port = notifierReqPort_;
    else if (process == FMEServerConnectionMgr.SessionType.RELAYER_MANAGER)
      port = relayerReqPort_;
    else if (process == FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER) {
      port = configurationReqPort_;
    }
    IFMEServerConnectionInfo connectionInfo = serverSession.createServerConnectionInfo(serverName_, port,
                                userName, password);

    // The CLIENT_ID, RESOURCE_PATHS and CLIENT_LOCALE directives are sent on every checkout, even
    // when their values are null or empty.
    Map<String,String>initDirectives = new HashMap<String, String>();
    initDirectives.put("CLIENT_ID", clientID_);
    initDirectives.put("RESOURCE_PATHS", resourcePath_);
    initDirectives.put("CLIENT_LOCALE",
                       resHelper_.getLocale().toString());

    // only pass fail-over servers when configured
    if ((failoverServerNames_ != null) && (!failoverServerNames_.equals(""))) {
      initDirectives.put("FAILOVER_SERVER_NAME", failoverServerNames_);
    }

    // The checked-out session belongs to connectionMgr_ and is returned to it in disconnectServer.
    serverSession = connectionMgr_.checkOut(process, connectionInfo, initDirectives);

    // Each session type is kept in its own field, so one helper can hold up to five sessions at a
    // time. Disconnecting releases each of them.
    if (process == FMEServerConnectionMgr.SessionType.CORE)
      serverSession_ = serverSession;
    else if (process == FMEServerConnectionMgr.SessionType.SCHEDULER)
      schedulerSession_ = serverSession;
    else if (process == FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER)
      notifierMgrSession_ = serverSession;
    else if (process == FMEServerConnectionMgr.SessionType.RELAYER_MANAGER)
      relayerMgrSession_ = serverSession;
    else if (process == FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER)
      configurationMgrSession_ = serverSession;

  }

  private void connectServerByToken(FMEServerConnectionMgr.SessionType process, String token)  
		  throws FMEServerException {
	    // Unless SECURE_CLIENT_ADDRESS is "true", CLIENT_ADDRESS is sent as an empty string.
	    boolean useClientAddress = Boolean.parseBoolean(
	                resHelper_.getPropertiesFile()
	                    .getProperty("SECURE_CLIENT_ADDRESS", "false"));

	    // Don't pass in loopback address
	    String clientAddress = "";
	    if (useClientAddress) {
	      // A localhost remote address is suppressed rather than bound to the token.
	      clientAddress = FMEDownloadServiceUtility
	            .suppressLocalhostClientAddr(servletRequest_.getRemoteAddr());
	    }

	    IFMEServerSession serverSession = FMEServer.createServerSession();

	    // provide the token
	    Map<String,String>directives = new HashMap<String, String>();
	    directives.put("CLIENT_ADDRESS", clientAddress);

	    int port = serverPort_;
		if( process == FMEServerConnectionMgr.SessionType.SCHEDULER )
			port = schedulerPort_;
		else if( process == FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER )
			port = notifierReqPort_;
		else if( process == FMEServerConnectionMgr.SessionType.RELAYER_MANAGER )
			port = relayerReqPort_;
      else if (process == FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER) {
        port = configurationReqPort_;
      }
      // For token logins, CLIENT_ADDRESS travels with the connection info; the other directives go
      // to checkOut, as in the user/password path.
      IFMEServerConnectionInfo connectionInfo = serverSession.createServerConnectionInfo(serverName_, port,
                                token, directives);

	    Map<String,String>initDirectives = new HashMap<String, String>();
	    initDirectives.put("CLIENT_ID" ,  clientID_);
	    initDirectives.put("RESOURCE_PATHS" ,  resourcePath_);
	    initDirectives.put("CLIENT_LOCALE" ,  resHelper_.getLocale().toString());
	    
	  //  only pass fail-over servers when configured
	    if ((failoverServerNames_!=null) && (!failoverServerNames_.equals("")) ) {
	    	initDirectives.put("FAILOVER_SERVER_NAME" ,  failoverServerNames_);
	    } 
	    
	    serverSession = connectionMgr_.checkOut(process, connectionInfo, initDirectives);
	    
	    if (process == FMEServerConnectionMgr.SessionType.CORE)	serverSession_ = serverSession;
	    else if (process == FMEServerConnectionMgr.SessionType.SCHEDULER) schedulerSession_ = serverSession;
	    else if( process == FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER )	notifierMgrSession_ = serverSession;
	    else if( process == FMEServerConnectionMgr.SessionType.RELAYER_MANAGER ) relayerMgrSession_ = serverSession;
	    else if (process == FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER) configurationMgrSession_ = serverSession;
  }

  /**
   * <p>
   * Returns the token.
   * </p>
   * @return the token.
   */
  public String getToken() {
    return token_;
  }

  /**
   * <p>
   * Returns the user ID.
   * </p>
   * @return The user ID.
   */
  public String getUserID() {
    return userID_;
  }

  /**
   * <p>
   * Returns the password.
   * </p>
   * @return the password.
   */
  public String getPassword() {
    return password_;
  }

  /**
   * <p>
   * Returns the token provider URL.
   * </p>
   * @return the token provider URL
   */
  public String getTokenProvider() {
    return tokenProviderURL_;
  }


  /**
   * <p>
   * Returns the core session with FME Server.
   * </p>
   * @return The core session with FME Server.
   */
  public IFMEServerSession getServerSession() {
    // Unlike the other session getters, this does not connect lazily; it stays null until
    // connectToServer is called with CORE.
    return serverSession_;
  }

  /**
   * <p>
   * Returns the scheduler session with FME Server.
   * </p>
   * @return The scheduler session with FME Server.
   * 
   * @exception FMEWebServiceException - if connecting to the server fails
   */
  public IFMEServerSession getSchedulerSession() throws FMEWebServiceException {
    // The first call connects with the request's credentials, and later calls reuse the same
    // session.
    if (schedulerSession_ == null)
      connectToServer(FMEServerConnectionMgr.SessionType.SCHEDULER);
    return schedulerSession_;
  }

  /**
   * <p>
   * Gets the notification manager session
   * </p>
   * @return The IFMEServerSession object for getting the notification manager session
   * 
   * @exception FMEWebServiceException - if connecting to the server fails
   */
  public IFMEServerSession getNotificationMgrSession() throws FMEWebServiceException {
    if (notifierMgrSession_==null) connectToServer(FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER);
    return notifierMgrSession_;
  }

  /**
   * <p>
   * Gets the relayer manager session
   * </p>
   * @return The IFMEServerSession object for getting the relayer manager session.
   * 
   * @exception FMEWebServiceException - if connecting to the server fails
   */
  public IFMEServerSession getRelayerMgrSession() throws FMEWebServiceException {
    if (relayerMgrSession_==null) connectToServer(FMEServerConnectionMgr.SessionType.RELAYER_MANAGER);
    return relayerMgrSession_;
  }

  /**
   * <p>
   * Gets the Configuration Service session for the Service request helper associated
   * with the servlet context 
   * </p>
   * @return The IFMEServerSession object for getting the configuration service session
   * 
   * @exception FMEWebServiceException - if connecting to the server fails
   */
  public IFMEServerSession getConfigurationMgrSession() throws FMEWebServiceException {
    if (configurationMgrSession_ == null) {
      connectToServer(FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER);
    }
    return configurationMgrSession_;
  }

  /**
   * <p>
   * Disconnects the server.
   * </p>
   */
  public void disconnectServer() {
    
	  // All five slots are checked in, including those never checked out and therefore still null.
	  connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.CORE, serverSession_);
    connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.SCHEDULER, schedulerSession_);
    connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.NOTIFICATION_MANAGER, notifierMgrSession_);
    connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.RELAYER_MANAGER, relayerMgrSession_);
    connectionMgr_.checkIn(FMEServerConnectionMgr.SessionType.CONFIGURATION_MANAGER, configurationMgrSession_);
  }

  /**
   * Gets the servlet request.
   * 
   * @return Servlet request.
   */
  public HttpServletRequest getServletRequest() {
    return servletRequest_;
  }

  /**
   * Gets the servlet response.
   * 
   * @return Servlet response.
   */
  public HttpServletResponse getServletResponse() {
    return servletResponse_;
  }

  /**
   * Gets the file http request.
   * 
   * @return File http request.
   */
  public FileHttpRequest getFileHttpRequest() {
    return fileRequest_;
  }

  /**
   * Creates a temporary file and returns the full system path and file name.
   * 
   * @param dir
   *          Temporary directory.
   * @param ext
   *          Extension of the file.
   * @return The full path and file name to the temporary file.
   */
  public String createTempFileName(String dir, String ext) {
    try {
      return FMEDownloadServiceUtility.createTempFile(dir, ext).getAbsolutePath();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Returns the parameter value in the servlet request.
   * 
   * @param parameterName
   *          Name of the parameter in question.
   * @return The parameter value.
   */
  public String getParameter(String parameterName) {
    String value = null;

    // Multipart form fields are consulted first; fileRequest_ is only non-null when the
    // constructor parsed a multipart body.
    if (fileRequest_ != null) {
      value = fileRequest_.getParameter(parameterName);
    }

    // check where the parameter is coming from
    // 1) the url query string or form 'get'
    // 2) or a form 'post'
    if (value == null) {
      value = FMEDownloadServiceUtility.getRequestParameter(servletRequest_, parameterName);
    }
    // This never returns null, so an absent parameter and an empty one both come back as "".
    return value == null ? "" : value;
  }

  /**
   * Output the resource to the response stream.
   * 
   * @param fileName
   *          output file name.
   * @param source
   *          file input stream
   * @param mimetype
   *          MIME type.
   * @param contentDisposition
   *          flag indicating whether to use Content-Disposition or not.
   * @throws FMEWebServiceException - FME web service exception 
   */
  public void streamResource(String fileName, InputStream source, String mimetype,
      boolean contentDisposition) throws FMEWebServiceException {
    try {

      // A null stream is reported through the IOException path, so callers see a plain
      // FMEWebServiceException rather than NOT_FOUND.
      if (source == null) {
        throw new FileNotFoundException(fileName);
      }

      if ((mimetype == null) || (mimetype.length() == 0)) {
        servletResponse_.setContentType("application/octet-stream");
      } else {
        servletResponse_.setContentType(mimetype);
      }

      if (contentDisposition) {
        // Make sure that utf-8 characters are converted into ascii safe
        // characters
        servletResponse_.setHeader("Content-Disposition", "attachment; filename=\""
            + convertUTF8ToAscii(fileName) + "\"");

      }

      // Write explicit response status code 200
      servletResponse_.setStatus(HttpServletResponse.SC_OK);

      // read the input stream into a buffer and write it to the output
      ServletOutputStream outputStream = servletResponse_.getOutputStream();
      // 4k buffer
      byte[] data = new byte[4096];
      int numRead, numWritten = 0;
      // read returns -1 only at end of stream, and the loop copies until then in blocks of up to
      // 4096 bytes.
      while ((numRead = source.read(data)) >= 0) {
        outputStream.write(data, 0, numRead);
        // The count is an int, so it tracks totals up to Integer.MAX_VALUE bytes.
        numWritten += numRead;
      }

      // set the content length to the number of bytes
      servletResponse_.setContentLength(numWritten);

      outputStream.flush();
      outputStream.close();
      // The source is closed here only when the copy succeeds; on an IOException it stays open for
      // the caller to close.
      source.close();
    } catch (IOException e) {
      throw new FMEWebServiceException(e);

    }
  }

  /**
   * Output the file to the response stream.
   * 
   * @param fileName
   *          output file name.
   * @param filePath
   *          full path name to the output file.
   * @param mimetype
   *          MIME type.
   * @param contentDisposition
   *          flag indicating whether to use Content-Disposition or not.
   * @throws FMEWebServiceException - FME web service exception 
   */
  public void streamFile(String fileName, String filePath, String mimetype,
      boolean contentDisposition) throws FMEWebServiceException {
    try {

      // Only a missing or unopenable path maps to NOT_FOUND. Errors while streaming arrive as
      // FMEWebServiceException and pass through unchanged.
      FileInputStream in = new FileInputStream(filePath);
      try {
        streamResource(fileName, in, mimetype, contentDisposition);
      } finally {
        try {
          // streamResource has already closed the stream on success, and a second close of a
          // FileInputStream has no effect. This close covers the failure path.
          in.close();
        } catch (IOException e) {
          // ignore error
        }
      }
    } catch (FileNotFoundException e) {

      throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND, e);

    }
  }

  /**
   * <p>
   * Gets resource bundle.
   * </p>
   * @return Resource bundle.
   */
  public IFMEResourceBundle getResourceBundle() {
    return resHelper_.getResourceBundle();
  }

  /**
   * <p>
   * Gets servlet context.
   * </p>
   * @return Servlet context.
   */
  public ServletContext getServletContext() {
    return servletContext_;
  }

  /**
   * Converts ASCII-7 string to UTF-8.
   * 
   * @param s
   *          input String, ASCII-7 format.
   * @return converted String in UTF-8 format.
   */
  public String convertAsciiToUTF8(String s) {

    char[] ch = new char[s.length()];
    byte[] b = new byte[ch.length];
    s.getChars(0, s.length(), ch, 0);

    for (int c = 0; c < b.length; c++) {
      // The cast keeps only the low 8 bits of each char, which reverses convertUTF8ToAscii. U+FFC3
      // U+FFA9 gives bytes C3 A9, which decode back to "é".
      b[c] = (byte) ch[c];
    }
    String conv = null;
    try {
      // UTF-8 is always supported, so the empty catch is not expected to run and conv is not
      // expected to stay null.
      conv = new String(b, "UTF-8");
    } catch (UnsupportedEncodingException e) {

    }
    return conv;
  }
  
  /**
   * Converts UTF-8 string to ASCII by passing each byte.
   * 
   * @param input
   *          input string in utf8 format
   * @return ascii output string
   */
  public String convertUTF8ToAscii(String input) {
    String output = input;
    try {
      byte[] bytes = input.getBytes("UTF-8");
      char[] chars = new char[bytes.length];

      for (int i = 0; i < bytes.length; i++) {
        // Each UTF-8 byte becomes one char, so ASCII stays unchanged, but a multi-byte character
        // becomes several chars. Bytes at or above 0x80 are negative in Java, so the cast yields
        // U+FF80..U+FFFF. For example, "é" (C3 A9) becomes U+FFC3 U+FFA9.
        chars[i] = (char) bytes[i];
      }

      output = new String(chars);
    } catch (UnsupportedEncodingException e) {

    }
    return output;
  }

  /**
   * <p>
   * Gets the resource helper associated with the Service request helper
   * </p>
   * @return The resource helper
   */
  public WebServiceResourceHelper getResourceHelper() {
    return resHelper_;
  }
  
  /**
   * <p>
   * Serialize properties and its child attributes/properties in JSON/XML
   * </p>
   * @param propAccessor Property accessor object
   * 
   * @return The serialized properties element
   */
  public RestResponseElement serializePropertyAccessor(IFMEPropertyAccessor propAccessor)
  {
	  // The result is one "properties" element with one "property" child per property in every
	  // category. Each property carries category, name and value, plus one "attribute" child
	  // (name, value) per attribute.
	  RestResponseElement root = new RestResponseElement("properties");
	  ArrayList<String> categories = propAccessor.getAllPropertyCategories();
	  for (String category : categories) 
	  {
		  for (IFMEProperty prop : propAccessor.getAllPropertyObjects(category)) 
		  {
			  RestResponseElement propElement = new RestResponseElement("property");
			  propElement.setProperty("category", prop.getCategory());
			  propElement.setName(prop.getName());
			  propElement.setProperty("value", prop.getValue());
			  ArrayList<String> attrNames = prop.getAllAttributeNames();
			  
			  // When a property has no attributes or a null list, it is emitted with no attribute
			  // children.
			  if(attrNames != null && attrNames.size() > 0)
			  {
				  for (String attrName : attrNames)
				  {
					  RestResponseElement attrElement = new RestResponseElement("attribute");
					  attrElement.setName(attrName);
					  attrElement.setProperty("value", prop.getAttribute(attrName));
					  propElement.addChild(attrElement);
				  }
			  }  
			  root.addChild(propElement);
		  }
	  }
	  return root;	    
  }
}
