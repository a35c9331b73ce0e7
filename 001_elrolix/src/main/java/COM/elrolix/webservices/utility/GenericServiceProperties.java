/*
 * Reads a service's settings once, in the constructor, into public final fields, and loads its
 * message bundle for the locale those settings name. The object is Serializable, but the bundle is
 * transient. A deserialized copy therefore has a null resBundle, while the plain settings survive.
 */
package COM.elrolix.webservices.utility;

import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.FMEResourceUtil;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

/**
 * The settings every service reads from its properties file, and its message bundle:
 * SERVER_NAME (default localhost) and SERVER_PORT (default 7071) of the server, RESOURCE_PATH (the
 * folder of the message bundles), LOCALE_CONFIG_PATH (the locale), LOG_FILE_NAME and
 * LOG_CONFIG_PATH (the log), SECURITY_CLIENT_ID.
 */
public class GenericServiceProperties implements Serializable {
	private static final long serialVersionUID = 5390165474612208357L;

	/**
	 * Where the service logs to.
	 */
	public static class Log implements Serializable {
		private static final long serialVersionUID = 2304873309812475530L;

		public final String name;
		public final String configpath;

		Log(String name, String configpath) {
			this.name = name;
			this.configpath = configpath;
		}
	}

	public final String host;
	public final int port;
	/** the locale, as text, e.g. "en_US" */
	public final String locale;
	/** the folder of the message bundles */
	public final String resources;
	public final Log log;
	public final String sec_client_id;
	/** the service's message bundle */
	public final transient IFMEResourceBundle resBundle;

	/**
	 * @param props the service's settings
	 * @param bundleName the service's message bundle, e.g. "clients.fmedataupload.fmedataupload"
	 * @throws java.util.MissingResourceException if the bundle cannot be found
	 */
	public GenericServiceProperties(Properties props, String bundleName) {
		host = props.getProperty("SERVER_NAME", "localhost");
		int nPort;
		try {
			// A missing SERVER_PORT makes parseInt see null, which throws NumberFormatException
			// just as text like "abc" does. Both cases fall back to 7071.
			nPort = Integer.parseInt(props.getProperty("SERVER_PORT"));
		} catch (NumberFormatException e) {
			nPort = 7071;
		}
		port = nPort;
		// The locale is resolved once and used both for the locale text and for choosing the
		// bundle, so the two always agree.
		Locale loc = FMEResourceUtil.getFMELocale(props.getProperty("LOCALE_CONFIG_PATH"));
		locale = loc.toString();
		resources = props.getProperty("RESOURCE_PATH");
		log = new Log(props.getProperty("LOG_FILE_NAME"), props.getProperty("LOG_CONFIG_PATH"));
		sec_client_id = props.getProperty("SECURITY_CLIENT_ID");
		// The bundle is looked up in the folder RESOURCE_PATH names; if that setting is absent,
		// null is passed on unchanged.
		resBundle = FMEResourceManager.getResourceBundle(loc, bundleName, resources);
	}
}
