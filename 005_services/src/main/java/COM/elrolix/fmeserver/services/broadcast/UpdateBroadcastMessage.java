/*
 * Input for creating or updating a broadcast message, carrying only the caller-editable fields.
 * fromService combines them with the id, type, safeId and timestamp that the service supplies,
 * producing the insert record.
 */
package COM.elrolix.fmeserver.services.broadcast;

import COM.elrolix.fmeserver.dataaccess.broadcast.models.InsertBroadcastMessageJdbc;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageType;

import java.util.Date;
import java.util.UUID;

public class UpdateBroadcastMessage {
  public final String message;
  public final String title;
  public final BroadcastMessageSeverity severity;
  public final boolean enabled;
  public final UUID lastUpdateUser;

  public UpdateBroadcastMessage(
      String message,
      String title,
      BroadcastMessageSeverity severity,
      boolean enabled,
      UUID lastUpdateUser) {
    this.message = message;
    this.title = title;
    this.severity = severity;
    this.enabled = enabled;
    this.lastUpdateUser = lastUpdateUser;
  }

  /**
   * Severity is converted to the data-layer enum here, so a null severity throws
   * NullPointerException.
   */
  public InsertBroadcastMessageJdbc fromService(
      UUID id, MessageType type, String safeId, Date lastUpdated) {
    return new InsertBroadcastMessageJdbc(
        id,
        type,
        this.enabled,
        safeId,
        this.title,
        this.severity.fromService(),
        this.message,
        lastUpdated,
        this.lastUpdateUser);
  }
}
