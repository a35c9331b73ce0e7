/*
 * Builds the shared ApplicationContext when the web application starts. A failure is only logged,
 * so the attribute stays unset and the servlets then fail with IllegalStateException.
 */
package COM.elrolix.webservices.filedownload;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class ContextListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent sce) 
	{
		// create the application context shared by the servlets
		try
		{
			ApplicationContext.create(sce.getServletContext());
		}
		catch( Exception ex ) 
		{
			Logger.getLogger(ContextListener.class.getName()).log( Level.SEVERE, "Exception occurred", ex );
		}
	}

	/**
	 * Nothing is released here; the connection manager is shut down in
	 * FileDownloadServlet.destroy.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent sce) 
	{
		
	}

}
