/*
 * Immutable snapshot of one stream row: identity, tag, text fields, timestamps, owner, enabled
 * flag, request text and StreamState. The constructor takes tagName and state last, in a different
 * order from the field declarations, so callers must pass arguments in constructor order.
 */
package COM.elrolix.fmeserver.dataaccess.streams.models;

import java.sql.Timestamp;
import java.util.UUID;

public class StreamJdbc {
  public final UUID uuid;

  public final long tagId;

  public final String tagName;

  public final String name;

  public final String description;

  public final Timestamp created;

  public final Timestamp updated;

  public final UUID ownerID;

  public final String owner;

  public final boolean isEnabled;

  public final String request;

  /**
   * Decoded from an integer column; the create and update methods in StreamDao never bind it.
   */
  public final StreamState state;

  public StreamJdbc(
      UUID uuid,
      long tagId,
      String name,
      String description,
      Timestamp created,
      Timestamp updated,
      UUID ownerID,
      String owner,
      boolean isEnabled,
      String request,
      String tagName,
      StreamState state) {
    this.uuid = uuid;
    this.tagId = tagId;
    this.tagName = tagName;
    this.name = name;
    this.description = description;
    this.created = created;
    this.updated = updated;
    this.ownerID = ownerID;
    this.owner = owner;
    this.isEnabled = isEnabled;
    this.request = request;
    this.state = state;
  }
}
