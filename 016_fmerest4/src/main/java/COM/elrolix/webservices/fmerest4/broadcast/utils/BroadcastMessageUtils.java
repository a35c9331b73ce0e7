/*
 * Converts broadcast message rows read through JDBC into the BroadcastMessage model returned by
 * the web service, either one at a time or as a whole list.
 */
package COM.elrolix.webservices.fmerest4.broadcast.utils;

import COM.elrolix.fmeserver.api.FMEServerUtils;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessage;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessageSeverity;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessageType;
import COM.elrolix.webservices.fmerest4.data.broadcast.BroadcastMessageJdbc;

import java.util.List;
import java.util.stream.Collectors;

public class BroadcastMessageUtils
{
    /**
     * Severity and type are converted from their stored form, and the last-update time is
     * formatted by FMEServerUtils. The id is turned into text, so a row with a null id throws
     * NullPointerException.
     */
    public static BroadcastMessage toBroadcastMessage( BroadcastMessageJdbc message )
    {
        return new BroadcastMessage(message.id.toString(), message.title,
                BroadcastMessageSeverity.convertSeverity( message.severity ),
                BroadcastMessageType.convertType( message.type ),
                FMEServerUtils.formatDateOutput( message.lastUpdated ),
                message.message, message.isEnabled, message.lastUpdateUser );
    }

    /**
     * The output keeps the input order, and an empty list gives an empty list.
     */
    public static List<BroadcastMessage> toBroadcastMessages( List<BroadcastMessageJdbc> messages )
    {
        return messages.stream().map(BroadcastMessageUtils::toBroadcastMessage)
                .collect(Collectors.toList());
    }
}
