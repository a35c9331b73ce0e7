/*
 * Builds the Configuration from the properties resource named by the propertiesFile init parameter
 * when the context starts, logs the start and stores the Configuration as a context attribute
 * under its class name; at shutdown that attribute is read back to log the stop.
 */
package COM.elrolix.webservices.fmetoken;

import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextListener implements ServletContextListener, IFMETokenConstants {
   @Override
   public void contextInitialized(final ServletContextEvent sce) {
      String propFilePath = sce.getServletContext().getInitParameter("propertiesFile");
      Configuration configuration;

      try {
         final ServletContext sc = sce.getServletContext();

         // The path is looked up among the web application's resources, not on the file system.
         final InputStream is = sc.getResourceAsStream(propFilePath);
         configuration = new Configuration(is);
      } catch (final IOException e) {
         // The exception is rethrown unchecked because contextInitialized cannot declare checked
         // exceptions, and only its message is kept.
         throw new RuntimeException(e.getLocalizedMessage());
      } catch (FMEWebServiceException e) {
         throw new RuntimeException(e.getLocalizedMessage());
      }

      configuration.messageLogger_.inform(kResServiceStarted, configuration.resourceHelper_.getLocale());
      // The fully qualified class name is the key that contextDestroyed uses to read this same
      // instance back.
      sce.getServletContext().setAttribute(Configuration.class.getName(), configuration);
   }

   /* This method is called when the servlet context
    * is undeployed or Application Server shuts down.
    */
   @Override
   public void contextDestroyed(final ServletContextEvent sce) {
      // The key is the same one the setAttribute call in contextInitialized used.
      final Configuration configuration = (Configuration) sce.getServletContext()
            .getAttribute(Configuration.class.getName());
      if (configuration.messageLogger_ != null) {
         configuration.messageLogger_.inform(kResServiceStopped);
         configuration.messageLogger_.warn(kResServiceRemoved);
      }
   }
}
