package COM.elrolix.webservices.soap.servlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The service's fixed texts that are not messages to a user (e.g. the names of its temporary
 * files), from messages.properties beside this class. A missing key gives "!key!".
 */
public class Messages {
	private static final String BUNDLE_NAME = "COM.elrolix.webservices.soap.servlet.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
