/*
 * Sets up shared application state when the web application starts. It loads AppProps from the
 * resource named by the propertiesFile init parameter and registers it and a LogMan in the servlet
 * context, where the servlet and UploadSVCImpl fetch them. It also warns when the upload directory
 * is not a writable directory.
 */
package COM.elrolix.webservices.upload;

import COM.elrolix.webservices.utility.IFMEDownloadServiceConstants;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Main application listener that allows custom application initialization.
 *
 *
 */
public class UploadServiceContextListener implements ServletContextListener, IUploadMessages, IFMEDownloadServiceConstants {

    @Override
    public void contextDestroyed(ServletContextEvent ev) {
    }

    @Override
    public void contextInitialized(ServletContextEvent ev) {
        ServletContext ctx = ev.getServletContext();

        try {
            AppProps props = AppProps.createInstance(ctx.getResourceAsStream((String) ctx.getInitParameter("propertiesFile")));
            AppProps.setInstance(ctx, props);
            LogMan.setInstance(ctx, LogMan.createInstance(props.log.configpath, props.log.name, props.resources, "clients.fmedataupload.fmedataupload", props.locale));
            if (!props.updir.canWrite() || !props.updir.isDirectory()) {
                LogMan.getInstance(ctx).warn(419010, props.updir);
            }
        } catch (MissingResourceException ex) {
            LogMan.getInstance(ctx).log(ex);
        } catch (IOException e) {
            // java.util.logging is used here because LogMan may not be registered yet when loading
            // fails.
            Logger.getLogger(UploadServiceContextListener.class.getName()).log(Level.WARNING, null, e);
        }

    }
}
