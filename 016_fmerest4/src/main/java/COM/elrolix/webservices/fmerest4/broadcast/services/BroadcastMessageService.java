/*
 * Translates between the API models and BroadcastMessageDao rows, turning string ids into UUIDs
 * and absent or rejected rows into FMEServerException types. Reads return converted models through
 * BroadcastMessageUtils. Writes build storage values from the client fields, stamping them with
 * the current time and the updating user. Deletion first loads the row to block removal of most
 * system messages and only then deletes it, so it reads before it writes.
 */
package COM.elrolix.webservices.fmerest4.broadcast.services;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessage;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessageSeverity;
import COM.elrolix.webservices.fmerest4.broadcast.models.MutableBroadcastMessage;
import COM.elrolix.webservices.fmerest4.broadcast.utils.BroadcastMessageUtils;
import COM.elrolix.webservices.fmerest4.common.except.FMEServerRuntimeException;
import COM.elrolix.webservices.fmerest4.common.utils.ParsingUtils;
import COM.elrolix.webservices.fmerest4.data.broadcast.BroadcastMessageDao;
import COM.elrolix.webservices.fmerest4.data.broadcast.BroadcastMessageJdbc;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.stereotype.Service;

/**
 * Services for broadcast messages.
 */
@Service
public class BroadcastMessageService
{
    private final BroadcastMessageDao broadcastMessageDao_;
    private final MessageLogger logger_;

    public BroadcastMessageService(final BroadcastMessageDao broadcastMessageDao, final MessageLogger logger)
    {
        broadcastMessageDao_ = broadcastMessageDao;
        logger_ = logger;
    }

    /**
     * Without a flag this lists every stored message; the overload below passes the flag to the
     * DAO as a filter.
     */
    public List<BroadcastMessage> getMessages()
    {
        return BroadcastMessageUtils.toBroadcastMessages(broadcastMessageDao_.list());
    }

    public List<BroadcastMessage> getMessages(final boolean enabled)
    {
        return BroadcastMessageUtils.toBroadcastMessages(broadcastMessageDao_.list(enabled));
    }

    public BroadcastMessage getMessage(final String id)
    {
        // A malformed id fails in toUuid before any lookup. A well-formed id with no row turns the
        // empty Optional into a NOT_FOUND runtime exception carrying message 417028 with the id.
        // Because that exception is unchecked, this method needs no throws clause.
        return broadcastMessageDao_.get(toUuid(id))
                .map(BroadcastMessageUtils::toBroadcastMessage)
                .orElseThrow(() -> new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.NOT_FOUND, logger_.getMessage(417028, new Object[]{id})));
    }

    public String createMessage(final MutableBroadcastMessage message, final String lastUpdateUser)
    {
        // The id is generated here, not by the caller, and is returned as text for the
        // controller's Location URI.
        final UUID id = UUID.randomUUID();
        // New messages are always stored as USER type and dated with the current time.
        final BroadcastMessageJdbc messageJdbc = new BroadcastMessageJdbc(
                id,
                BroadcastMessageJdbc.Type.USER,
                message.enabled,
                "",
                message.title,
                BroadcastMessageSeverity.convertSeverity(message.severity),
                message.message,
                new Date(),
                lastUpdateUser
        );
        broadcastMessageDao_.insertMessage(messageJdbc);
        return id.toString();
    }

    public void updateMessage(final String id, final MutableBroadcastMessage message, final String lastUpdateUser)
            throws FMEServerException
    {
        // A false result from the DAO becomes NOT_FOUND with message 417028. No prior lookup is
        // made, and the update call receives no type, so it cannot change one.
        if (!broadcastMessageDao_.updateMessage(
                toUuid(id),
                message.enabled,
                message.title,
                BroadcastMessageSeverity.convertSeverity(message.severity),
                message.message,
                new Date(),
                lastUpdateUser
        )) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(417028, new Object[]{id})
            );
        }
    }

    public void deleteMessage(final String id)
            throws FMEServerException
    {
        // Runs before the delete so that a missing id and a protected system message are both
        // reported without touching storage.
        ensureMessageDeleteAllowed(id);
        if (!broadcastMessageDao_.deleteMessage(toUuid(id))) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(417028, new Object[]{id})
            );
        }
    }

    private void ensureMessageDeleteAllowed(final String id)
            throws FMEServerException
    {
        final Optional<BroadcastMessageJdbc> currMsgJdbc = broadcastMessageDao_.get(toUuid(id));
        if (!currMsgJdbc.isPresent()) {
            throw new FMEServerException(
                    FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger_.getMessage(417028, new Object[]{id})
            );
        }

        final BroadcastMessageJdbc currMsg = currMsgJdbc.get();
        // USER messages are always deletable. A SYSTEM message passes only when its safeId equals
        // one of the three listed values, compared case-insensitively; any other SYSTEM message
        // raises UNPROCESSABLE_REQUEST with message 417030.
        if (currMsg.type == BroadcastMessageJdbc.Type.SYSTEM) {
            if (currMsg.safeId.equalsIgnoreCase("24") || currMsg.safeId.equalsIgnoreCase("25") || currMsg.safeId.equalsIgnoreCase("26")) {
                // these system messages may be deleted
            }
            else {
                throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(417030, new Object[0]));
            }
        }
    }

    /**
     * @throws FMEServerRuntimeException with a FMEServerExceptionType.UNPROCESSABLE_REQUEST type if the id is not a valid UUID.
     */
    private UUID toUuid(final String id)
    {
        return ParsingUtils.toUuid(id)
                .orElseThrow(() -> new FMEServerRuntimeException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(417029, new Object[]{id})));
    }
}
