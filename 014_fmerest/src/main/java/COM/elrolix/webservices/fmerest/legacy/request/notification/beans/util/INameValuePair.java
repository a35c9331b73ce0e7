/*
 * Read-only name and value pair, implemented here by APIProperty.
 */
package COM.elrolix.webservices.fmerest.legacy.request.notification.beans.util;

public interface INameValuePair {
	String getName();

	String getValue();
}
