/*
 * Stores a message's name/value pairs in a LinkedHashMap; putting a name that is already present
 * replaces its value but keeps the name's original position.
 */
package COM.elrolix.webservices.fmerest.v3.resources.notifications.beans;

import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

import java.util.LinkedHashMap;

/**
 * A notification message as name/value pairs, kept in the order given.
 */
@ApiModel(value="NotificationMessage", description="A notification message as name/value pairs")
@Marshal(name = "message")
public class NotificationMessage extends LinkedHashMap<String, String>
{
    private static final long serialVersionUID = 1L;
}
