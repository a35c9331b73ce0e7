/*
 * Loads the service's properties file once per web application and holds the configuration,
 * logger, message bundle and resource helper that both servlets read. create stores the instance
 * as a servlet-context attribute keyed by the class name. getSingleton retrieves it and throws if
 * creation never happened or failed. Construction also builds the FME Server connection manager
 * and stores it under the FMEConnectionManager attribute that FileDownloadServlet reads and shuts
 * down.
 */
package COM.elrolix.webservices.filedownload;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.communication.FMEServerConnectionMgr;
import COM.elrolix.webservices.utility.FMEWebServiceException;
import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;
import COM.elrolix.webservices.utility.WebServiceResourceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

public class ApplicationContext
    implements IFMEDownloadServiceConstants,
               IFileDownloadConstants {
   /**
    * Package-private and final, so servlets in this package read these directly once construction
    * is done.
    */
   final Boolean attachLogFile_;
   final String defaultRespFormat_;
   final MessageLogger messageLogger_;
   final Properties propertiesFile_ = new Properties();
   final IFMEResourceBundle resBundle_;
   final String resultDir_;
   final WebServiceResourceHelper resourceHelper_;
   final String configPropNotifyAsyncJobSuccess_;
   final String configPropNotifyAsyncJobFailure_;
   final String configPropNotifySyncJobSuccess_;
   final String configPropNotifySyncJobFailure_;
   
   /**
    * Initialize application context.
    * @throws FMEWebServiceException - for all service specific errors.
    * @throws IOException - for all framework specific errors.
    */
   public ApplicationContext(ServletContext sc)
      throws FMEWebServiceException, IOException {
      // load essential properties
      InputStream is = sc.getResourceAsStream(sc.getInitParameter("propertiesFile"));
      // The file path comes from the propertiesFile init parameter and is read as a web-app
      // resource.
      propertiesFile_.load(is);
      // initialize properties
      attachLogFile_ = Boolean.parseBoolean(propertiesFile_.getProperty("ATTACH_TRANSFORMATION_LOG", "true"));
      defaultRespFormat_ = propertiesFile_.getProperty("DEFAULT_RESPONSE_FORMAT");
      resultDir_ = propertiesFile_.getProperty("RESULT_DIR");
      // initialise resource bundle and log messages during startup
      resourceHelper_ = new WebServiceResourceHelper(propertiesFile_, "fmedatadownload", kServiceDescriptor);
      resourceHelper_.init();
      messageLogger_ = resourceHelper_.getMessageLogger();
      resBundle_ = resourceHelper_.getResourceBundle();
      configPropNotifyAsyncJobSuccess_ = propertiesFile_.getProperty("NOTIFY_ASYNC_JOB_SUCCESS");
      configPropNotifyAsyncJobFailure_ = propertiesFile_.getProperty("NOTIFY_ASYNC_JOB_FAILURE");
      configPropNotifySyncJobSuccess_  = propertiesFile_.getProperty("NOTIFY_SYNC_JOB_SUCCESS");
      configPropNotifySyncJobFailure_  = propertiesFile_.getProperty("NOTIFY_SYNC_JOB_FAILURE");
      // initialize the connection manager
      FMEServerConnectionMgr connectionMgr = new FMEServerConnectionMgr();
      // Pool expiry is 0 when CONNECTION_POOL_EXPIRY is absent; a non-numeric value throws
      // NumberFormatException and aborts construction.
      connectionMgr.initConnectionPools(Long.valueOf(propertiesFile_.getProperty("CONNECTION_POOL_EXPIRY", "0")), messageLogger_);
      sc.setAttribute("FMEConnectionManager", connectionMgr);
      // log started
      messageLogger_.inform(kResServiceStarted, new Object[] { resourceHelper_.getLocale() });
      messageLogger_.inform(kResDefaultRespFormat, new Object[] { defaultRespFormat_ });
   }
   
   public static void create(ServletContext sc) throws IOException, FMEWebServiceException {
      sc.setAttribute(ApplicationContext.class.getName(), new ApplicationContext(sc));
   }
   
   public static ApplicationContext getSingleton(ServletContext sc) {
      ApplicationContext appctx = (ApplicationContext) sc.getAttribute(ApplicationContext.class.getName());
      if(appctx == null) {
         throw new IllegalStateException("Application context not initialized");
      }
      return appctx;
   }

}
