package COM.elrolix.webservices.catalog;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Servlet context listener for initialization of various stuff and thing.
 * 
 * logic ordering is:
 * 
 * 1.	context init
 * 2.	request init
 * 3.	request destroy
 * 4.	context destroy
 * 
 */
public class CtlgCtxListener implements ServletContextListener, ServletRequestListener
{

    @Override
	public void requestDestroyed(ServletRequestEvent sre)
	{
		//	WILL BE CALLED AFTER EVERY REQUEST (success or failure)!
	}

    @Override
	public void contextInitialized(ServletContextEvent sce)
	{
		ServletContext ctx = sce.getServletContext();
		try
		{
			CtlgAppProps props;
			// A missing init parameter or resource gives a null stream. That NullPointerException
			// is not caught below, so it escapes contextInitialized.
			props = CtlgAppProps.createInstance(ctx.getResourceAsStream(ctx.getInitParameter("propertiesFile")));	//$NON-NLS-1$
			CtlgAppProps.setInstance(ctx, props);
		} catch (IOException ex)
		{
			// On a read error only a warning is logged and no instance is stored, so later
			// getInstance calls return null.
			Logger.getLogger(CtlgCtxListener.class.getName()).log(Level.WARNING, null, ex);
		}

	}

    @Override
	public void contextDestroyed(ServletContextEvent event)
	{

	}

    @Override
	public void requestInitialized(ServletRequestEvent sre)
	{
		//	will be called after any request is received
	}

}
