/*
 * Ties Application settings to the web application's lifecycle. On startup it loads the file named
 * by the propertiesFile init parameter through Application.create and publishes the token provider
 * as tokenProviderURI. On shutdown it closes the Application's connection factory.
 */
package COM.elrolix.webservices.fmerest.v2;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationContextListener implements ServletContextListener {

  public void contextInitialized(final ServletContextEvent sce) {
    final ServletContext sc = sce.getServletContext();

    // Locate and load application properties
    String sPropFilePath = sc.getInitParameter("propertiesFile");
    if (sPropFilePath == null) {
      throw new IllegalArgumentException("Missing 'propertiesFile' initialization parameter");
    }

    try {
      Application.create(sc, sPropFilePath);
    } catch (IOException e) {
      throw new RuntimeException(e); // This is fatal, just let it throw
    }

    // Must come after create, because getSingleton(sc) reads the attribute that create stores.
    sc.setAttribute("tokenProviderURI", Application.getSingleton(sc).tokenprovider);
  }

  public void contextDestroyed(ServletContextEvent sce) {
    ServletContext sc = sce.getServletContext();

    // Shut down the factory
    Application application = Application.getSingleton(sc);
    // Null when startup failed before the Application was stored, so the shutdown step is skipped.
    if (application != null) {
      application.factory.shutdown();
    }
  }
}
