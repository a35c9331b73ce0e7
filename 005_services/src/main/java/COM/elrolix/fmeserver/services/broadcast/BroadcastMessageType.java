/*
 * Service-side message type mapped one-to-one from the data layer's MessageType. An unlisted
 * constant throws IllegalArgumentException, and null throws NullPointerException in the switch.
 */
package COM.elrolix.fmeserver.services.broadcast;

import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageType;

public enum BroadcastMessageType {
  USER,
  SYSTEM;

  public static BroadcastMessageType toService(MessageType type) {
    switch (type) {
      case USER:
        return USER;
      case SYSTEM:
        return SYSTEM;
    }
    throw new IllegalArgumentException(String.valueOf(type));
  }
}
