// Stands in for the core server's EmailSubscriptionUtils: the e-mail settings as subscriber properties and back.
package COM.elrolix.fmeserver;

import java.util.LinkedHashMap;
import java.util.Map;

import COM.elrolix.fmeserver.api.FMEPropertyAccessor;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;

/**
 * The settings of an e-mail subscription are properties of the category FMESUBSCRIBERDATA, named as
 * the e-mail subscriber's schema names them: SMTP_SERVER, SMTP_SERVER_PORT, SMTP_SERVER_ACCOUNT,
 * SMTP_SERVER_PASSWORD, SMTP_SERVER_SECURITY, EMAIL_FROM and EMAIL_SUBJECT. A setting not given
 * (null) is left out.
 */
public class EmailSubscriptionUtils {
	public static final String kCategory = "FMESUBSCRIBERDATA";

	public static IFMEPropertyAccessor createEmailSubscriptionProperties(String smtpServer, String smtpServerPort, String smtpAccount, String smtpServerPassword, String smtpServerSecurity, String emailFrom, String emailSubject) throws FMEServerException {
		IFMEPropertyAccessor properties = new FMEPropertyAccessor();
		set(properties, "SMTP_SERVER", smtpServer);
		set(properties, "SMTP_SERVER_PORT", smtpServerPort);
		set(properties, "SMTP_SERVER_ACCOUNT", smtpAccount);
		set(properties, "SMTP_SERVER_PASSWORD", smtpServerPassword);
		set(properties, "SMTP_SERVER_SECURITY", smtpServerSecurity);
		set(properties, "EMAIL_FROM", emailFrom);
		set(properties, "EMAIL_SUBJECT", emailSubject);
		return properties;
	}

	private static void set(IFMEPropertyAccessor properties, String name, String value) {
		if (value != null) {
			properties.setProperty(kCategory, name, value);
		}
	}

	/** Every property, of any category, by name; the map can be changed by the caller. */
	public static Map<String, Object> convertPropertiesToMap(IFMEPropertyAccessor properties) throws FMEServerException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (properties != null) {
			for (IFMEProperty property : properties.getAllPropertyObjects()) {
				map.put(property.getName(), property.getValue());
			}
		}
		return map;
	}
}
