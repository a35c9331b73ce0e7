/*
 * Builds the Application when the web application starts and shuts down its connection factory
 * when it stops, publishing the token provider value as a context attribute after startup.
 */
package COM.elrolix.webservices.fmerest.v3;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ApplicationContextListener implements ServletContextListener {

	/**
	 * Servlet context must declare the following init parameters:
	 *    <br>
	 *    'fmerest.v3.propertiesFile' the location of the properties files
	 *    <br>
	 */
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		final ServletContext sc = sce.getServletContext();

		// A missing parameter aborts startup with IllegalArgumentException; a failed properties
		// load is rethrown unchecked so the container sees the failure.
		final String sPropFilePath = sc.getInitParameter("fmerest.v3.propertiesFile");
		if (sPropFilePath == null) {
			throw new IllegalArgumentException("Missing 'propertiesFile' initialization parameter");
		}
		try {
			Application.create(sc, sPropFilePath);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Exposes the TOKEN_PROVIDER property to other components under the tokenProviderURI
		// attribute.
		sc.setAttribute( "tokenProviderURI", Application.getSingleton( sc ).tokenprovider );

		Application application = Application.getSingleton(sc);
		if (application != null) {
			application.messageLogger.inform(
					IFMERestV3Constants.kResLoadedV3API
			);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		ServletContext sc = sce.getServletContext();
		Application application = Application.getSingleton(sc);
		if (application != null) {
			application.messageLogger.inform(
					IFMERestV3Constants.kResUnloadedV3API
			);
			// The factory is shut down only when an Application was stored on this context.
			application.factory.shutdown();
		}
	}
}
