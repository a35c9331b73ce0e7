/*
 * Service-side severity levels with a one-to-one mapping, by constant name, to and from the data
 * layer's MessageSeverity.
 */
package COM.elrolix.fmeserver.services.broadcast;

import COM.elrolix.fmeserver.dataaccess.broadcast.models.MessageSeverity;

public enum BroadcastMessageSeverity {
  INFO,
  WARN,
  CRITICAL;

  public static BroadcastMessageSeverity toService(MessageSeverity severity) {
    switch (severity) {
      case INFO:
        return INFO;
      case WARN:
        return WARN;
      case CRITICAL:
        return CRITICAL;
    }
    // Reached only if the data-layer enum has a constant not listed above; a null argument fails
    // earlier, in the switch, with NullPointerException.
    throw new IllegalArgumentException(String.valueOf(severity));
  }

  public MessageSeverity fromService() {
    switch (this) {
      case INFO:
        return MessageSeverity.INFO;
      case WARN:
        return MessageSeverity.WARN;
      case CRITICAL:
        return MessageSeverity.CRITICAL;
    }
    throw new IllegalArgumentException(this.toString());
  }
}
