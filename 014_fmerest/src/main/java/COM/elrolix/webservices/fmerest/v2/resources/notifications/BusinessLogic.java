/*
 * Turns a failed commit into a 409 Conflict when the failure is caused by a UDP port already in
 * use, and rethrows anything else unchanged. assertNotDuplicateUDPPort is meant for a subclass's
 * catch block and never returns normally: it throws either a ConflictException tied to the
 * UDP_PORT field or the original exception.
 */
package COM.elrolix.webservices.fmerest.v2.resources.notifications;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.SimpleProperty;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.AbstractPublicationSubscription;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Publication;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.Subscription;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

public class BusinessLogic
{

    /**
     * Captures the first run of digits inside double quotes in an error message; only that first
     * match is compared with the port.
     */
    private static final Pattern kRegEx_DuplicateUDPPortMessage = Pattern.compile("\"(\\d+)\"");

    protected Response assertNotDuplicateUDPPort(AbstractPublicationSubscription object,
                                                FMEServerException e)
        throws FMEServerException
    {

        if (this.senseDuplicateUDPPort(object, e))
        {
            throw new ConflictException(
                e.getMessage(),
                "UDP_PORT",
                ResourceCentricResponseNode.Reason.exists
            );
        }

        // Any failure that is not a matching UDP port conflict is rethrown as is.
        throw e;

    }

    /**
     * True only when the publisher or subscriber name is UDP in any letter case, a UDP_PORT
     * property exists, and its value equals the first quoted number in the message. For example,
     * port 9939 with a message containing "9939" gives true, while a message whose first quoted
     * number is "8080" gives false.
     */
    private boolean senseDuplicateUDPPort (AbstractPublicationSubscription pojo,
                                                    FMEServerException e)
    {

        try
        {

            if (!"UDP".equalsIgnoreCase(this.getMetaName(pojo)))
                return false;

            SimpleProperty property = pojo.getProperty("UDP_PORT");
            if (property == null)
                return false;

            int port = Integer.parseInt(property.getValue());

            Matcher m = BusinessLogic.kRegEx_DuplicateUDPPortMessage.matcher(e.getMessage());
            if (!m.find() || (Integer.parseInt(m.group(1)) != port))
                return false;

            return true;
        }

        catch (NumberFormatException e1)
        {
            // A non-numeric or out-of-range port value, or quoted digits too large for an int,
            // count as no match instead of an error.
            return false;
        }
    }

    private String getMetaName (AbstractPublicationSubscription pojo)
    {
        if (pojo instanceof Publication)
        {
            return ((Publication)pojo).getPublisherName();
        }

        if (pojo instanceof Subscription)
        {
            return ((Subscription)pojo).getSubscriberName();
        }

        // Any other subtype throws here; the exception is not caught above, so it replaces the
        // original FMEServerException.
        throw new IllegalArgumentException();
    }
}
