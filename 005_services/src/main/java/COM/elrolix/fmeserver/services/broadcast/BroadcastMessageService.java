/*
 * Create, read, update and delete for broadcast messages. Reads go through the DAO and are
 * converted with BroadcastMessage.toService, while writes build data-layer values from an
 * UpdateBroadcastMessage. Creation always uses a fresh random id, USER type and an empty safeId,
 * so this service never creates SYSTEM messages. Update and delete treat a false DAO result as a
 * missing row.
 */
package COM.elrolix.fmeserver.services.broadcast;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.dataaccess.broadcast.daos.BroadcastMessageDao;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.BroadcastMessageJdbc;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageType;
import COM.elrolix.utility.MessageLogger;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class BroadcastMessageService {
  private final BroadcastMessageDao broadcastMessageDao;
  private final MessageLogger logger;

  public BroadcastMessageService(BroadcastMessageDao broadcastMessageDao, MessageLogger logger) {
    this.broadcastMessageDao = broadcastMessageDao;
    this.logger = logger;
  }

  /**
   * Lists every message regardless of its enabled flag; the overload below passes the flag to the
   * DAO for filtering.
   */
  public List<BroadcastMessage> getMessages() {
    return this.broadcastMessageDao.list().stream()
        .map(BroadcastMessage::toService)
        .collect(Collectors.toList());
  }

  public List<BroadcastMessage> getMessages(boolean enabled) {
    return this.broadcastMessageDao.list(enabled).stream()
        .map(BroadcastMessage::toService)
        .collect(Collectors.toList());
  }

  /**
   * Throws the unchecked FMEServerRuntimeException for an unknown id, whereas update and delete
   * throw the checked FMEServerException.
   */
  public BroadcastMessage getMessage(UUID id) {
    return broadcastMessageDao
        .get(id)
        .map(BroadcastMessage::toService)
        .orElseThrow(
            () ->
                new FMEServerRuntimeException(
                    FMEServerException.FMEServerExceptionType.NOT_FOUND,
                    logger.getMessage(MessageConstants.kResBroadcastMessageNotFound)));
  }

  public UUID createMessage(UpdateBroadcastMessage message) {
    // The id is generated here and returned so that the caller can address the new message; the
    // update time is the current time.
    final var id = UUID.randomUUID();
    this.broadcastMessageDao.insertMessage(
        message.fromService(id, MessageType.USER, "", new Date()));
    return id;
  }

  public void updateMessage(UUID id, UpdateBroadcastMessage message) throws FMEServerException {
    // A false result from the DAO means no row matched the id and is reported as NOT_FOUND. A null
    // severity fails with NullPointerException before the DAO is called.
    if (!broadcastMessageDao.updateMessage(
        id,
        message.enabled,
        message.title,
        message.severity.fromService(),
        message.message,
        new Date(),
        message.lastUpdateUser)) {
      throw new FMEServerException(
          FMEServerException.FMEServerExceptionType.NOT_FOUND, logger.getMessage(MessageConstants.kResBroadcastMessageNotFound));
    }
  }

  public void deleteMessage(UUID id) throws FMEServerException {
    // The check runs before the delete so that a protected system message is rejected with
    // UNPROCESSABLE_REQUEST instead of being removed.
    ensureMessageDeleteAllowed(id);
    if (!broadcastMessageDao.deleteMessage(id)) {
      throw new FMEServerException(
          FMEServerException.FMEServerExceptionType.NOT_FOUND, logger.getMessage(MessageConstants.kResBroadcastMessageNotFound));
    }
  }

  private void ensureMessageDeleteAllowed(final UUID id) throws FMEServerException {
    final BroadcastMessageJdbc currMsg =
        broadcastMessageDao
            .get(id)
            .orElseThrow(
                () ->
                    new FMEServerException(
                        FMEServerException.FMEServerExceptionType.NOT_FOUND,
                        logger.getMessage(MessageConstants.kResBroadcastMessageNotFound)));
    // System messages cannot be deleted, except these three.
    if ((currMsg.type == MessageType.SYSTEM)
        && !(currMsg.safeId.equalsIgnoreCase("24")
            || currMsg.safeId.equalsIgnoreCase("25")
            || currMsg.safeId.equalsIgnoreCase("26"))) {
      // USER messages pass whatever their safeId; a SYSTEM message whose safeId is none of the
      // three listed values ends here.
      throw new FMEServerException(
          FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
          logger.getMessage(MessageConstants.kResBroadcastSystemMessageCannotBeDeleted));
    }
  }
}
