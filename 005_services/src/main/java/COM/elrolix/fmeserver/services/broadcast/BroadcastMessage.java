/*
 * Immutable service-layer form of a broadcast message, produced from the JDBC record by toService,
 * which also maps the data-layer type and severity enums to their service counterparts. The
 * constructor takes title and severity before type, which is not the order the fields are declared
 * in.
 */
package COM.elrolix.fmeserver.services.broadcast;

import COM.elrolix.fmeserver.dataaccess.broadcast.models.BroadcastMessageJdbc;
import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageType;

import java.util.Date;
import java.util.UUID;

public class BroadcastMessage {
  public final UUID id;
  public final BroadcastMessageType type;
  public final Date dateUpdated;
  public final String message;
  public final String title;
  public final BroadcastMessageSeverity severity;
  public final boolean enabled;
  public final String userUpdated;

  public BroadcastMessage(
      UUID id,
      String title,
      BroadcastMessageSeverity severity,
      BroadcastMessageType type,
      Date lastUpdated,
      String message,
      boolean enabled,
      String lastUpdateUser) {
    this.id = id;
    this.type = type;
    this.dateUpdated = lastUpdated;
    this.message = message;
    this.title = title;
    this.severity = severity;
    this.enabled = enabled;
    this.userUpdated = lastUpdateUser;
  }

  // System messages are always reported as updated by the vendor.
  public static BroadcastMessage toService(BroadcastMessageJdbc jdbc) {
    // The stored lastUpdateUserName is read only for USER messages. The enum conversions throw
    // IllegalArgumentException for a value they don't map.
    return new BroadcastMessage(
        jdbc.id,
        jdbc.title,
        BroadcastMessageSeverity.toService(jdbc.severity),
        BroadcastMessageType.toService(jdbc.type),
        jdbc.lastUpdated,
        jdbc.message,
        jdbc.isEnabled,
        jdbc.type == MessageType.SYSTEM ? "Example Vendor" : jdbc.lastUpdateUserName);
  }
}
