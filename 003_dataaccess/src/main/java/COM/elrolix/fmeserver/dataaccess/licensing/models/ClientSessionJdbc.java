/*
 * Immutable model of one client session row, with two nested enums for the integer codes stored
 * for session kind and client kind. Callers encode an enum with asInteger and decode a stored
 * integer with the static convert methods. The two directions must agree by hand, because the
 * convert switches hard-code the numbers and never read the enum fields. All state is set once in
 * the constructor and read through public final fields.
 */
package COM.elrolix.fmeserver.dataaccess.licensing.models;

import java.util.Date;
import java.util.UUID;

public class ClientSessionJdbc {

    public final UUID id;

    public final SessionType sessionType;

    public final String name;

    public final Date expiry;

    public final int expirySecondsFromNow;

    public final String clientBuildString;

    public final int clientBuildNumber;

    public final String clientPlatform;

    public final ClientType clientType;

    public final int clientNum;

    public final Date lastUpdated;

    public final String lastUpdatedUser;

    /**
     * Short sessions encode as 0 and long sessions as 1, and convertSessionType maps those same
     * numbers back.
     */
    public enum SessionType {
        SHORTSESSION(0), LONGSESSION(1);

        private final int value;

        SessionType(int value) {
            this.value = value;
        }

        public int asInteger() {
            return this.value;
        }
    }

    /**
     * Web, desktop and mobile encode as 0, 1 and 2, so a new constant also needs its own case in
     * convertClientType.
     */
    public enum ClientType {
        WEB(0), DESKTOP(1), MOBILE(2);

        private final int value;

        ClientType(int value) {
            this.value = value;
        }

        public int asInteger() {
            return this.value;
        }
    }

    /**
     * Assigns each argument as given with no checks, so a null enum or date passed in stays null
     * in the model.
     */
    public ClientSessionJdbc(UUID id, SessionType sessionType, String name, Date expiry, int expirySecondsFromNow, String clientBuildString,
                             int clientBuildNumber, String clientPlatform, ClientType clientType, int clientNum, Date lastUpdated,
                             String lastUpdatedUser) {
        this.id = id;
        this.sessionType = sessionType;
        this.name = name;
        this.expiry = expiry;
        this.expirySecondsFromNow = expirySecondsFromNow;
        this.clientBuildString = clientBuildString;
        this.clientBuildNumber = clientBuildNumber;
        this.clientPlatform = clientPlatform;
        this.clientType = clientType;
        this.clientNum = clientNum;
        this.lastUpdated = lastUpdated;
        this.lastUpdatedUser = lastUpdatedUser;
    }

    public static ClientSessionJdbc.SessionType convertSessionType(int value) {
        switch (value) {
            case 0:
                return SessionType.SHORTSESSION;
            case 1:
                return SessionType.LONGSESSION;
            default:
                // Any code other than 0 or 1, for example 5, throws IllegalArgumentException whose
                // message is just "5".
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }

    public static ClientSessionJdbc.ClientType convertClientType(int value) {
        switch (value) {
            case 0:
                return ClientType.WEB;
            case 1:
                return ClientType.DESKTOP;
            case 2:
                return ClientType.MOBILE;
            // Codes outside 0 to 2 fail the same way, with the code as the whole message.
            default:
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }

}
