package COM.elrolix.webservices.upload;

import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class UploadServiceContextListener implements
		ServletContextListener, IUploadMessages,IFMEDownloadServiceConstants
{

	public void contextDestroyed( ServletContextEvent ev )
	{
	}

	public void contextInitialized( ServletContextEvent ev )
	{
		ServletContext ctx = ev.getServletContext();
		
		// The properties file comes from the propertiesFile init parameter, and the stream is
		// closed on every path.
		try(InputStream resources = ctx.getResourceAsStream(ctx.getInitParameter("propertiesFile")))
		{
			//Create a property instance with a particular set of configuration properties 
			AppProps props = AppProps.createInstance(resources);
			
			//Save this instance of AppProps object in the context
			AppProps.setInstance(ctx, props);
			
			//Set the LogMan object in the ServletContext
			LogMan.setInstance(ctx, LogMan.createInstance(props.log.configpath, props.log.name, props.resources, "clients.fmedataupload.fmedataupload", props.locale));
			
			//Check if upload directory is writable and issue a warning if it isn't
			if(!props.updir.canWrite() || !props.updir.isDirectory())
				LogMan.getInstance(ctx).warn(kResTempDirNotWritable, props.updir);
		}
		// either the resources are malformed or the locale isn't handled
		catch( MissingResourceException ex )
		{
			LogMan.getInstance( ctx ).log( ex );
		}
		catch (IOException e) 
		{
			// Failures are logged rather than rethrown, so the context still starts.
			Logger.getLogger(UploadServiceContextListener.class.getName()).log(Level.WARNING, null, e);
		}
	}
}
