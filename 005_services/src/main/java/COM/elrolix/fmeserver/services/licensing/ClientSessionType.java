/*
 * Service-level session type with one-to-one conversions to and from
 * ClientSessionJdbc.SessionType. The conversions are used when reading stored sessions and when
 * building rows to persist.
 */
package COM.elrolix.fmeserver.services.licensing;

import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;

/**
 * Client session type.
 * <ul>
 * <li> {@link ClientSessionType#SHORTSESSION} - Short-lived client sessions. </li>
 * <li> {@link ClientSessionType#LONGSESSION} - Long-lived client sessions. </li>
 * </ul>
 */
public enum ClientSessionType {
    SHORTSESSION,
    LONGSESSION;

    /**
     * A constant not listed throws IllegalArgumentException, and a null argument fails in the
     * switch with a NullPointerException.
     */
    public static ClientSessionType toService(final ClientSessionJdbc.SessionType type) {
        switch (type) {
            case SHORTSESSION:
                return SHORTSESSION;
            case LONGSESSION:
                return LONGSESSION;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    /**
     * Inverse of toService; the default branch cannot be reached while this enum has only these
     * two constants.
     */
    public ClientSessionJdbc.SessionType fromService() {
        switch (this) {
            case SHORTSESSION:
                return ClientSessionJdbc.SessionType.SHORTSESSION;
            case LONGSESSION:
                return ClientSessionJdbc.SessionType.LONGSESSION;
            default:
                throw new IllegalArgumentException(toString()); // shouldn't get here.
        }
    }
}
