/*
 * Builds a service's locale, logger, message bundle and HTML templater from its settings in init,
 * then hands them out through getters. Every getter except getPropertiesFile and getResourcePath
 * returns null until init has succeeded, so init must run first. The bundle name comes from the
 * service name; for example, "fmedatadownload" gives "clients.fmedatadownload.fmedatadownload".
 */
package COM.elrolix.webservices.utility;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

import COM.elrolix.utility.MessageLogger;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.response.HTMLTemplater;

/**
 * The resources of a service, made from its settings by init: its locale (from the locale
 * configuration that LOCALE_CONFIG_PATH names), its message bundle "clients.SERVICE.SERVICE" in
 * the folder RESOURCE_PATH names, its logger (writing to LOG_FILE_NAME, configured by
 * LOG_CONFIG_PATH, with texts from the same bundle) and the templater of its HTML pages, titled
 * with the service's description.
 */
public class WebServiceResourceHelper {
	private final Properties props_;
	private final String service_;
	private final String descriptor_;
	private Locale locale_;
	private MessageLogger messageLogger_;
	private IFMEResourceBundle resBundle_;
	private HTMLTemplater templater_;

	/**
	 * @param props the service's settings
	 * @param service the service's name, e.g. "fmedatadownload"
	 * @param descriptor the service's description (its display name)
	 */
	public WebServiceResourceHelper(Properties props, String service, String descriptor) {
		props_ = props;
		service_ = service;
		descriptor_ = descriptor;
	}

	/**
	 * Makes the resources, with a logger of the service's own.
	 */
	public void init() throws FMEWebServiceException {
		init(null);
	}

	/**
	 * Makes the resources, logging through the given logger, or a logger of the service's own if
	 * it is null.
	 *
	 * @throws FMEWebServiceException if RESOURCE_PATH is not set or the bundle cannot be found
	 */
	public void init(MessageLogger logger) throws FMEWebServiceException {
		String sResourcePath = getResourcePath();
		// Checked before anything is built, so a missing path leaves every resource unset and
		// answers with status 500.
		if (sResourcePath == null) {
			throw new FMEWebServiceException("The setting RESOURCE_PATH is missing");
		}
		String sBundleName = "clients." + service_ + "." + service_;
		try {
			locale_ = FMEResourceUtil.getFMELocale(props_.getProperty("LOCALE_CONFIG_PATH"));
			if (logger == null) {
				// The service's own logger shares the bundle name and locale, and is initialised
				// with LOG_FILE_NAME before use.
				logger = new MessageLogger(sResourcePath, sBundleName, locale_, props_.getProperty("LOG_CONFIG_PATH"));
				logger.init(props_.getProperty("LOG_FILE_NAME"));
			}
			resBundle_ = FMEResourceManager.getResourceBundle(locale_, sBundleName, sResourcePath);
		} catch (MissingResourceException e) {
			// Wrapping a MissingResourceException gives INTERNAL_ERROR, since typeOf maps neither
			// web service nor server failures from it.
			throw new FMEWebServiceException(e);
		}
		// Assigned only after the bundle has loaded, so a failed init never sets the logger or
		// templater, though locale_ may already be set.
		messageLogger_ = logger;
		templater_ = new HTMLTemplater(descriptor_);
	}

	public Properties getPropertiesFile() {
		return props_;
	}

	public String getResourcePath() {
		return props_.getProperty("RESOURCE_PATH");
	}

	public Locale getLocale() {
		return locale_;
	}

	public MessageLogger getMessageLogger() {
		return messageLogger_;
	}

	public IFMEResourceBundle getResourceBundle() {
		return resBundle_;
	}

	public HTMLTemplater getHTMLTemplater() {
		return templater_;
	}
}
