/*
 * An insertion-ordered map of string names to string values, marshalled under the name "message".
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import java.util.LinkedHashMap;

@Marshal(name ="message")
public class NotificationMessage extends LinkedHashMap<String, String> {
}
