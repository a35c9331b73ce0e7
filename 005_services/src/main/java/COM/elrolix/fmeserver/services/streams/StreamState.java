/*
 * Service-level mirror of the data-access stream states. fromJdbc maps each constant by name and
 * rejects any value it does not list, while a null state throws NullPointerException from the
 * switch.
 */
package COM.elrolix.fmeserver.services.streams;

public enum StreamState {
    STALE,
    IN_SYNC,
    DELETING;

    public static StreamState fromJdbc(COM.elrolix.fmeserver.dataaccess.streams.models.StreamState state) {
        switch (state) {
            case STALE: return STALE;
            case IN_SYNC: return IN_SYNC;
            case DELETING: return DELETING;
            default: throw new IllegalArgumentException(String.valueOf(state));
        }
    }
}
