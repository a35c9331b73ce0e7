/*
 * Builds a MessageLogger when the web application starts and stores it as a servlet context
 * attribute keyed by the MessageLogger class name. The settings come from the properties file
 * named by the loggerPropertiesFile init parameter, and startup fails with an exception if that
 * parameter is absent or the file cannot be read.
 */
package COM.elrolix.webservices.fmerest;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class MessageLoggerContextListener implements ServletContextListener {

  public void contextInitialized(ServletContextEvent sce) {
    ServletContext sc = sce.getServletContext();
    String sPropFilePath = sc.getInitParameter("loggerPropertiesFile");
    // Without the init parameter there is no file to load, so context startup is stopped here
    // instead of running with no logger.
    if (sPropFilePath == null) {
      throw new IllegalArgumentException("Missing 'propertiesFile' initialization parameter");
    }

    Properties props = new Properties();

    try {
      props.load(sc.getResourceAsStream(sPropFilePath));
    } catch (IOException e) {
      throw new RuntimeException(e); // This is fatal, report is and stop everything here
    }

    // Any key missing from the file reaches the constructor as null, since Properties.getProperty
    // returns null for absent keys.
    MessageLogger logger = new MessageLogger(
        props.getProperty("RESOURCE_PATH"),
        "clients.fmerest.fmerest",
        FMEResourceUtil.getFMELocale(props.getProperty("LOCALE_CONFIG_PATH")),
        props.getProperty("LOG_CONFIG_PATH")
        );

    // The logger is initialised and given the fmeserver bundle before it is stored, so code that
    // reads the attribute finds it already set up.
    logger.init(props.getProperty("LOG_FILE_NAME"));
    logger.addMessageResourceBundle(props.getProperty("RESOURCE_PATH"), "fmeserver");

    sc.setAttribute(MessageLogger.class.getName(), logger);
  }

  public void contextDestroyed(ServletContextEvent sce) {
  }

}
