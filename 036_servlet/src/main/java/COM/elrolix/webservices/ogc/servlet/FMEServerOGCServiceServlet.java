/*
 * Serves OGC WFS and WMS requests by handing each one to a host service that runs inside an
 * embedded Felix OSGi framework. init loads a properties file, sets up the logger and resource
 * bundle, and checks the configured directories. It then starts Felix with a host activator and a
 * folder-watcher activator, and opens a server connection pool. Every GET or POST goes through
 * doProcessRequest. That method first calls validateContext, which rebuilds the framework whenever
 * the bundle context or either service is missing. It then takes the repository and workspace from
 * the last two path segments and writes back either XML or a local file.
 */
package COM.elrolix.webservices.ogc.servlet;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.ogc.bundles.folderwatcher.activator.FolderWatcherActivator;
import COM.elrolix.webservices.ogc.bundles.host.activator.HostActivator;
import COM.elrolix.webservices.ogc.communication.interfaces.IFMEServerOGCResponse;
import COM.elrolix.webservices.ogc.constants.FMEServerOGCUtils;
import COM.elrolix.webservices.ogc.constants.IFMEServerOGCConstants;
import COM.elrolix.webservices.ogc.exceptions.FMEServerOGCException;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCFolderWatcherService;
import COM.elrolix.webservices.ogc.serviceinterfaces.IFMEServerOGCHostService;
import COM.elrolix.webservices.security.HTTPBasicAuthentication;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.StringMap;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * The kRes message keys used unqualified throughout come from the two implemented constant
 * interfaces, since neither this class nor HttpServlet declares them.
 */
public class FMEServerOGCServiceServlet extends HttpServlet implements IFMEServerOGCConstants, IFMEDownloadServiceConstants
{

    private static final long serialVersionUID = 1L;   
            
    private static final int readResponseChunkSize = 128*1024;    
            
    /**
     * Created and started in felixInit, and stopped by destroy or by validateContext before a
     * restart.
     */
    private Felix felixInstance_;
    /**
     * Used to look up the two services; a null value here tells validateContext that the framework
     * must be rebuilt.
     */
    private BundleContext context_;
    /**
     * Chosen among registered services by getName, and started once found; both this and host_ are
     * cleared before a restart so the lookups in felixInit start fresh.
     */
    private IFMEServerOGCFolderWatcherService folderWatcher_;
    private IFMEServerOGCHostService host_;
    private File pluginsDirectory_;
    private File cacheDir_;
    /**
     * Server name and port are read once in init and passed to every host_.executeRequest call.
     */
    private String fmeServerName_;
    private int fmeServerPort_;

    /**
     * Kept when SECURITY_MODE is absent; only a value equal to HTTP_BASIC, ignoring case, makes
     * requests supply their own credentials.
     */
    private String securityMode_= "HTTP_BASIC";
       /**
        * Loaded once in init and read again on every request for default credentials and session
        * settings.
        */
       private Properties propertiesFile_;                

    /**
     * Stays null until the resource helper step in init succeeds, so doGet and doPost rely on init
     * having got that far.
     */
    private MessageLogger messageLogger_  = null;
    private IFMEResourceBundle resBundle_;
    private WebServiceResourceHelper resourceHelper_;
    
    /**
     * GET and POST share one path; doProcessRequest tells them apart later through
     * req.getMethod().
     */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
    {    	
    	messageLogger_.inform(kResGetRequestReceived, req.getRemoteAddr());
        doProcessRequest(req, resp);     
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
    {
    	messageLogger_.inform(kResPostRequestReceived, req.getRemoteAddr());
        doProcessRequest(req, resp);
    }

    /**
     * The order matters: the properties come first, then the resource helper that supplies the
     * logger and localized messages, then the directory checks and the OGC settings, then Felix,
     * and last the connection pool. If Felix fails to start, init returns normally, so later
     * requests reach validateContext, which tries felixInit again.
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
                 super.init(config);                
         
         //read properties file
         String propFilePath = config.getInitParameter("propertiesFile");
         try
         {
             ServletContext sc = this.getServletContext();
             // The path is resolved against the web application root by the servlet context.
             InputStream is = sc.getResourceAsStream(propFilePath);
             propertiesFile_ = new Properties();
             propertiesFile_.load(is);
         }
         catch (IOException e)
         {
             throw new ServletException(e);
         }

         // new File throws NullPointerException when RESOURCE_PATH is absent; otherwise the path
         // must exist and be readable.
         File fResourcePath = new File(propertiesFile_.getProperty("RESOURCE_PATH"));
         if (!fResourcePath.exists() || !fResourcePath.canRead())
         {
             // This message is built by hand because the resource bundle is only loaded in the
             // next step.
             throw new ServletException("Resource path (specified by property 'RESOURCE_PATH"
                     + "' does not exist or is not readable: " + fResourcePath);          
         }
         
         try
         {
            
             // The helper is built from the same properties with a component name and a title; its
             // init must run before the logger and bundle can be fetched.
             resourceHelper_ = new WebServiceResourceHelper
                                (propertiesFile_, "fmeogc", "FME OGC Service");
             resourceHelper_.init();
             messageLogger_ = resourceHelper_.getMessageLogger();
             resBundle_ = resourceHelper_.getResourceBundle();
         }
         catch (FMEWebServiceException e)
         {
             // Written to stderr because no message logger exists yet when the helper fails.
             System.err.println(e.getLocalizedMessage());
             throw new ServletException(e);
         }
     
         
         // Gives the static utilities the same bundle so their messages are localized as well.
         FMEServerOGCUtils.setResourceBundle(resBundle_);
         //plugins dir which host will use to get plugin jars
         pluginsDirectory_ = new File(propertiesFile_.getProperty("PLUGINS_DIR"));

         //felix needs cache directory to benefit from caching
         cacheDir_ = new File(propertiesFile_.getProperty("OSGi_CACHE_DIR"));
         
         if (!pluginsDirectory_.exists() || !pluginsDirectory_.canRead()) 
         {            
             throw new ServletException(resBundle_.getMessage(kResPluginDirNotAvailable, pluginsDirectory_));                              
         }
         
         if (!cacheDir_.exists() || !cacheDir_.canRead()) 
         {            
             throw new ServletException(resBundle_.getMessage(kResCacheDirNotAvailable, cacheDir_));                              
         }
         
         String sOGCRsrcRelPath = propertiesFile_.getProperty("OGCRESOURCE_REL_PATH");
         try 
         {
             // ServletContext.getResource returns null when nothing exists at the path, and throws
             // MalformedURLException when the path is not in a valid form, for example when it
             // lacks a leading slash.
             URL uriOGCRsrcPath = getServletContext().getResource(sOGCRsrcRelPath);
             if (null == uriOGCRsrcPath)
                 throw new ServletException(resBundle_.getMessage(kResOGCResDirNotAvailable, sOGCRsrcRelPath));
             else
                 FMEServerOGCUtils.setFMEOGCResourceURI(uriOGCRsrcPath);
         } 
         catch (MalformedURLException e1) 
         {
             throw new ServletException(e1);
         }
         
         //WFS and WMS capability order
         FMEServerOGCUtils.loadOGCCapabilitiesOrder("WFS", propertiesFile_.getProperty("WFS_CAPABILITIESORDER"));        
         FMEServerOGCUtils.loadOGCCapabilitiesOrder("WMS", propertiesFile_.getProperty("WMS_CAPABILITIESORDER"));        
         
         //WFS and WMS versions
         FMEServerOGCUtils.loadOGCVersions("WFS",propertiesFile_.getProperty("WFS_VERSIONS"));
         FMEServerOGCUtils.loadOGCVersions("WMS",propertiesFile_.getProperty("WMS_VERSIONS"));
         
         fmeServerName_ = propertiesFile_.getProperty("SERVER_NAME");
         // Integer.parseInt throws NumberFormatException for a missing or non-numeric SERVER_PORT,
         // and that exception escapes init.
         fmeServerPort_ = Integer.parseInt(propertiesFile_.getProperty("SERVER_PORT"));
         securityMode_ = propertiesFile_.getProperty("SECURITY_MODE", securityMode_); 

                              
         try 
         {
             messageLogger_.inform(kResInitOGCService);
             // On failure, destroy stops the folder watcher and the framework where they exist,
             // and the return skips the pool setup and the "up and running" messages.
             felixInit();                   
         } 
         catch (FMEServerOGCException ex) 
         {
        	 messageLogger_.inform(kResOSGiStartFail, ex.getLocalizedMessage());        
             destroy();
             return;
         }
                  
         //we need pool before actually using the server connection in doGet or doPost
         FMEServerOGCUtils.initServerConnectionPool(Long.valueOf(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY","0")),messageLogger_);
         
         messageLogger_.inform(kResServiceUpRunning);
         messageLogger_.inform(kResUsingLocale, resourceHelper_.getLocale());        
    }
    
        
    /**
     * Builds the Felix configuration, starts the framework with both activators, then fetches the
     * folder watcher and host services from the bundle context. It is called by init and again by
     * validateContext for a restart. Every failure is logged as fatal and turned into
     * FMEServerOGCException, so callers can treat startup failure the same way whatever its cause.
     */
    public void felixInit() throws FMEServerOGCException
    {        
                                     
         // Create a configuration property map.
         StringMap configMap = new StringMap(false);         
       
         // In embedded mode Felix does not exit the JVM when it stops, and with URL handlers
         // turned off it does not install the JVM-wide URL stream handler factory.
         configMap.put("felix.embedded.execution", "true");
         configMap.put("felix.service.urlhandlers", "false");        
         
         
         // Export some package to the bundles.
         
         configMap.put("org.osgi.framework.system.packages", 
             "org.osgi.framework; version=1.3.0," +
             "org.osgi.service.packageadmin; version=1.2.0," +
             "COM.elrolix.webservices.ogc.serviceinterfaces," + 
             "COM.elrolix.webservices.ogc.communication.interfaces," + 
             "COM.elrolix.webservices.ogc.communication.impl," +           
             "COM.elrolix.webservices.ogc.constants," + 
             "COM.elrolix.webservices.ogc.exceptions," +
             "COM.elrolix.fmeserver.api," + 
             "COM.elrolix.utility," +
             "COM.elrolix.utility.i18n," +
             "javax.xml.parsers," +
             "org.xml.sax," + 
             "org.w3c.dom," +
             "org.json," +
             "org.apache.commons.io");
         
         
         // Set up the felix cache directory.
         configMap.put("felix.cache.profiledir", cacheDir_.getAbsolutePath());

         // The activators are handed to the Felix constructor and run when the system bundle
         // starts.
         List<BundleActivator> list = new ArrayList<BundleActivator>();
         
         // Create a host activator
         list.add(new HostActivator(messageLogger_));

         // The folder watcher is given the absolute plugins path that init has already checked.
         list.add(new FolderWatcherActivator(pluginsDirectory_.getAbsolutePath(),messageLogger_));
                                  
         try
         {        
        	 messageLogger_.inform(kResStartingOSGi);

             felixInstance_ = new Felix(configMap, list);

             felixInstance_.start();
             context_ = felixInstance_.getBundleContext();
         }
         catch (final Exception ex)
         {      
        	 messageLogger_.fatal(kResOSGiStartFail, ex.getLocalizedMessage());
        	 throw new FMEServerOGCException(resBundle_.getMessage(kResOSGiStartFail, ex.getLocalizedMessage()));
         }
         messageLogger_.inform(kResOSGiStartSuccess);

         try
         { 
        	 messageLogger_.inform(kResSearchFolderWatcher);
             // A null filter matches by class name alone; each match is fetched and checked by
             // name, and if several report the same name, the last one wins.
             for( ServiceReference s : context_.getAllServiceReferences(IFMEServerOGCFolderWatcherService.class.getName(), null) )
             {
                 IFMEServerOGCFolderWatcherService maybeService = (IFMEServerOGCFolderWatcherService)context_.getService(s);
                 if ( "FolderWatcherService".equals(maybeService.getName()) )
                 {
                	 messageLogger_.inform(kResFolderWatcherFound);                    
                     folderWatcher_ = maybeService;
                 }
             }
             // This null check depends on folderWatcher_ being null on entry, which
             // validateContext ensures before a restart.
             if ( folderWatcher_ == null )
             {
            	 messageLogger_.fatal(kResFolderWatcherNotFound);
            	 throw new FMEServerOGCException(resBundle_.getMessage(kResFolderWatcherNotFound));
             }
             else
             {
            	 messageLogger_.inform(kResFolderWatherStarted, pluginsDirectory_);
            	 // Monitoring of the plugins directory starts only after the watcher has been
            	 // found.
            	 folderWatcher_.startMonitoring();

             }
         }
         catch (InvalidSyntaxException ex)
         {
        	 messageLogger_.fatal(kResFolderWatcherNotFound);
        	 throw new FMEServerOGCException(resBundle_.getMessage(kResFolderWatcherNotFound));
         }
         try
         { 
        	 messageLogger_.inform(kResSearchHostService);
             // Same lookup pattern as for the folder watcher; the host service is only stored, not
             // started.
             for( ServiceReference s : context_.getAllServiceReferences(IFMEServerOGCHostService.class.getName(), null) )
             {
                 IFMEServerOGCHostService maybeService = (IFMEServerOGCHostService)context_.getService(s);
                 if ( "HostService".equals(maybeService.getName()) )
                 {
                	 messageLogger_.inform(kResHostServiceFound);
                	 host_ = maybeService;
                 }
             }
             if ( host_ == null )
             {
            	 messageLogger_.fatal(kResHostServiceNotFound);
            	 throw new FMEServerOGCException(resBundle_.getMessage(kResHostServiceNotFound));             
             }
         }
         catch (InvalidSyntaxException ex)
         {
        	 messageLogger_.fatal(kResHostServiceNotFound);
        	 throw new FMEServerOGCException(resBundle_.getMessage(kResHostServiceNotFound));            
         }
    }
        
    /**
     * Copies the body at a URL into the response in 1024-byte chunks, flushing after each chunk
     * and counting the bytes written.
     */
    private void getFileByNetwork(String urlName, HttpServletResponse resp) throws IOException 
    {
      messageLogger_.inform(kResGetNetworkFile, urlName);
      URLConnection url = (new URL(urlName)).openConnection();
      ServletOutputStream outputStream = resp.getOutputStream();                        
      InputStream input = url.getInputStream();
      byte[] data = new byte[1024];
      int numRead, numWritten=0;
      while ((numRead = input.read(data)) != -1) 
      {
        outputStream.write(data, 0, numRead);
        outputStream.flush();
        numWritten += numRead;                               
      }        
      resp.setContentLength(numWritten);
      outputStream.close();        
      input.close();
      messageLogger_.inform(kResFileRetrieveSuccess, urlName);
    }
    
    
    /**
     * Streams a local file into the response in 1024-byte chunks and counts the bytes.
     */
    private void getFileLocally(String fileName, HttpServletResponse resp) throws IOException 
    {
         messageLogger_.inform(kResGetLocalFile, fileName);

         FileInputStream input = null;
         try 
         {                
             input = new FileInputStream(fileName);
             ServletOutputStream outputStream = resp.getOutputStream();

             byte[] data = new byte[1024];
             int numRead, numWritten = 0;
             while ((numRead = input.read(data)) >= 0) 
             {
                 outputStream.write(data, 0, numRead);
                 outputStream.flush();
                 numWritten += numRead;
             }
          
             resp.setContentLength(numWritten);          
             outputStream.close();
             messageLogger_.inform(kResFileRetrieveSuccess, fileName);
         } 
         finally 
         {
             // Runs on success and on failure, so the file handle is always released; the output
             // stream is closed only on the success path.
             IOUtils.closeQuietly (input);
         }
    }
    
    /**
     * Called by the container when the servlet is going to be shutdown.
     */
    @Override
    public void destroy()
    {   
    	// Release the server connection pool
    	FMEServerOGCUtils.releaseServerConnectionPool();
    	
    	messageLogger_.inform(kResStoppingOGCService);
        
        try
        {
        	messageLogger_.inform(kResStoppingFolderWatcher);
            if (folderWatcher_ != null)
                folderWatcher_.stopMonitoring();
            messageLogger_.warn(kResFolderWatcherStopped);
            messageLogger_.inform(kResStoppingFolderOSGi);
            if (felixInstance_ != null)
                felixInstance_.stop();
            messageLogger_.warn(kResOSGiStopped);
        }
        catch (BundleException ex)
        {
        	messageLogger_.fatal(kResErrorStopOSGi, ex.getLocalizedMessage());	
        }   

         super.destroy();
    }
  
    
    private static String buildRequestUrl(HttpServletRequest request)   
    {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getRequestURI();
    }
    
        /**
         * Does nothing while the context and both services are set. Otherwise it stops what is
         * still running and calls felixInit again, whose FMEServerOGCException reaches
         * doProcessRequest as an error response.
         */
        private void validateContext()  throws FMEServerOGCException
    {
        // if the context is null or broken
        if (context_ == null || host_== null || folderWatcher_ == null)
        {        	
        	messageLogger_.inform(kResNoServiceInstanceFound);
            if (folderWatcher_ != null)
                folderWatcher_.stopMonitoring();
            if (felixInstance_ != null)
            {
                try
                {
                    felixInstance_.stop();
                }
                catch (BundleException ex)
                {
                    messageLogger_.fatal(kResErrorStopOSGi, ex.getLocalizedMessage());
                }
            }
            // Cleared before the restart so that felixInit's not-found checks reflect only the new
            // lookup.
            folderWatcher_ = null;
            host_ = null;
            context_ = null;
            felixInit();                 
                    }
    }
    
    /**
     * Settles the credentials, makes sure the framework is live, parses the repository, workspace
     * and parameters, and forwards them with the session settings to the host service. An
     * FMEServerOGCException becomes either a Basic authentication challenge or an XML error body;
     * ServletException and IOException propagate to the container.
     */
    private void doProcessRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException 
    {                   
         // These property values are used whenever the security mode is not HTTP_BASIC or the
         // request's Basic credentials fail validation.
         String userName = propertiesFile_.getProperty("DEFAULT_USER_ID");
         String password = propertiesFile_.getProperty("DEFAULT_PASSWORD");

         if (this.securityMode_.equalsIgnoreCase("HTTP_BASIC")) 
         {
             HTTPBasicAuthentication basicAuth = new HTTPBasicAuthentication(req);
             if (basicAuth.validate())
             {
                 userName = basicAuth.getUsername();
                 password = basicAuth.getPassword();
             } 
         }         

    	try
        {             
            String reqString = buildRequestUrl(req);    
                 
            // Runs before any parsing, so a framework that failed in init or broke later is
            // restarted on the next request.
            validateContext();
            
            // Example: "/ogc/myrepo/myws" becomes "ogc/myrepo/myws" after the first character is
            // dropped, and splits into three parts, giving repository "myrepo" and workspace
            // "myws". A trailing slash adds no part, because split drops trailing empty strings.
            String path = FMEServerOGCUtils.decodeURL(req.getRequestURI());
            // Rejects a null path, an empty one and a bare "/".
            if (path==null || path.length () < 2) 
            {
                throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue,
                          resBundle_.getMessage(kResRequestMissRepoWs));
            }
            path = path.substring(1);
            String[] repoWorkspaceArray = path.split("/");
            // A single segment such as "/ws" splits into one part and is rejected for lacking a
            // repository.
            if (repoWorkspaceArray.length < 2) 
            {
                throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue,
                resBundle_.getMessage(kResRequestMissRepoWs));
            }
            String repository = repoWorkspaceArray[repoWorkspaceArray.length-2];
            String workspace = repoWorkspaceArray[repoWorkspaceArray.length-1];

                         
            String requestMethod = req.getMethod();      
            String contentType;
            String parameters;

        // GET passes the raw query string as form-encoded parameters and POST passes the body as
        // XML; any other method is rejected.
        if ( requestMethod.equalsIgnoreCase( "GET" ) ) 
        {   
            String queryString = req.getQueryString();         
            if ( queryString == null )
            {
                throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue,
                resBundle_.getMessage(kResRequestHasNoParams));
            }         

            parameters = queryString;                    
            contentType = "application/x-www-form-urlencoded";

         } 
         else if ( requestMethod.equalsIgnoreCase( "POST" ) ) 
         {
             parameters = getRequestContent(req);         
             contentType = "text/xml,application/xml";
         } 
         else 
         {
             throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.InvalidParameterValue,
             resBundle_.getMessage(kResUnsupportedHttpMethod, requestMethod));
         }

                  
         // Also catches a POST body that could not be read, since getRequestContent returns null
         // in that case.
         if (parameters == null || parameters.length() == 0) 
         {
             throw new FMEServerOGCException(FMEServerOGCException.ErrorCode.MissingParameterValue,
             resBundle_.getMessage(kResRequestHasNoParams));
         }
         
         // session settings passed on to the host service
         Map<String, String> sessionConfigs = new HashMap<String, String>();
         // Absent properties are stored as null values, because HashMap accepts them.
         sessionConfigs.put("WFS_CLIENT_ID", propertiesFile_.getProperty("WFS_CLIENT_ID"));
         sessionConfigs.put("WMS_CLIENT_ID", propertiesFile_.getProperty("WMS_CLIENT_ID"));
         sessionConfigs.put("WFS_ENGINE_SUBSECTION", propertiesFile_.getProperty("WFS_ENGINE_SUBSECTION"));
         sessionConfigs.put("WMS_ENGINE_SUBSECTION", propertiesFile_.getProperty("WMS_ENGINE_SUBSECTION"));
         String failoverServerNames = propertiesFile_.getProperty("FAILOVER_SERVER_NAME");
         // The failover entry is added only when the property has a non-empty value.
         if (failoverServerNames!=null && !failoverServerNames.equals(""))
         		sessionConfigs.put("FAILOVER_SERVER_NAME", failoverServerNames);
         sessionConfigs.put("RESOURCE_PATHS", propertiesFile_.getProperty("RESOURCE_PATH"));
         sessionConfigs.put("CLIENT_LOCALE", resourceHelper_.getLocale().toString());

         IFMEServerOGCResponse response = host_.executeRequest(parameters, contentType, repository, workspace, 
                         fmeServerName_, fmeServerPort_, userName, password, sessionConfigs, reqString);
         
         if (response == null)
         {           
             throw new FMEServerOGCException(resBundle_.getMessage(kResFailGetOGCResp));                         
         }
         // The content type is set before anything is written, because it has no effect once the
         // body has started.
         String responseType = response.getResponseType();
         resp.setContentType(responseType);
         // Parsed XML is written through the character writer; otherwise the response names a
         // local file whose bytes are streamed through getFileLocally.
         if (response.isXMLParsed())
         {    
             
             PrintWriter pw = resp.getWriter();                         
             response.getStream(pw);
             pw.close();
         }
         else
         {          
            String filePath = response.getFilePath();       
            getFileLocally(filePath, resp);         
         }
            
         }
         catch (FMEServerOGCException e)
         {
             FMEServerOGCException.ErrorCode err = e.getErrorCode();
             // Authentication and authorization failures only send the Basic challenge and write
             // no body; an IOException from the challenge is wrapped in ServletException.
             if(err == FMEServerOGCException.ErrorCode.AuthenticationFailure 
                       || err == FMEServerOGCException.ErrorCode.AuthorizationFailure)
          {
                       
                       try {
                              HTTPBasicAuthentication.challenge(resp);                              
                              } catch (IOException ex) {
                                
                                throw new ServletException(ex);
                                }                      
                      
          }
         else
       {
             // All other errors are logged as fatal and sent as the exception's toString text with
             // an XML UTF-8 content type; the status code is not changed here.
             resp.setContentType("text/xml; charset=UTF-8");
             PrintWriter pw = resp.getWriter();

             messageLogger_.fatal(kResServiceFail, e.getLocalizedMessage());
             pw.write(e.toString()); 
                 }
         }
         
        

        // Reached after success and after a handled FMEServerOGCException, but not when
        // ServletException or IOException escapes.
        messageLogger_.inform(kResRequestCompleted);
    }

   
    /**
     * Reads the whole request body and decodes it with the request's character encoding, or UTF-8
     * when none is declared.
     */
    private String getRequestContent(HttpServletRequest request) 
    {
        String result = null;
        try 
        {            
            // read the whole body; the declared length may be unknown or the body may arrive in pieces
            byte[] buffer = IOUtils.toByteArray(request.getInputStream());
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also leads to a null result.
            String encoding = request.getCharacterEncoding();
            result = new String(buffer, encoding != null ? encoding : "UTF-8");           
        }
        catch (IOException ex) 
        {
        }
     // Null means the read failed; doProcessRequest reports that as missing parameters.
     return result;
    }
}
