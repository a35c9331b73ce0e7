/*
 * Stream lifecycle states stored as integers; fromInteger turns 0, 1 and 2 back into constants.
 */
package COM.elrolix.fmeserver.dataaccess.streams.models;

public enum StreamState {
  STALE(0),
  IN_SYNC(1),
  DELETING(2),
  ;

  /**
   * The number is not kept, so fromInteger is the only mapping between integers and constants.
   */
  StreamState(int value) {
  }

  public static StreamState fromInteger(int value) {
    switch (value) {
      case 0:
        return STALE;
      case 1:
        return IN_SYNC;
      case 2:
        return DELETING;
    }

    throw new IllegalArgumentException(String.valueOf(value));
  }
}
