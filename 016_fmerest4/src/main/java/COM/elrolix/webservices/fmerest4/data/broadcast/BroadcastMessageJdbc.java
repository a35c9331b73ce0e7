/*
 * Holds one broadcast message row as immutable public fields. The two enums carry the integer
 * codes that are stored in the database. convertType and convertSeverity turn a stored code back
 * into its constant, so each enum and its convert method must agree code for code. Changing a code
 * would change the meaning of rows that already exist.
 */
package COM.elrolix.webservices.fmerest4.data.broadcast;

import java.util.Date;
import java.util.UUID;

public class BroadcastMessageJdbc {

    /**
     * USER is stored as 0 and SYSTEM as 1, and convertType below reverses this mapping.
     */
    public enum Type {USER(0), SYSTEM(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int asInteger() {
            return value;
        }
    }

    /**
     * Codes 0 to 2 are stored, and convertSeverity reverses them.
     */
    public enum Severity {INFO(0), WARN(1), CRITICAL(2);

        private final int value;

        Severity(int value) {
            this.value = value;
        }

        public int asInteger() {
            return value;
        }
    }

    public final UUID id;
    public final Type type;
    public final boolean isEnabled;
    public final String safeId;
    public final String title;
    public final Severity severity;
    public final String message;
    public final Date lastUpdated;
    public final String lastUpdateUser;

    public BroadcastMessageJdbc(UUID id, Type type, boolean isEnabled, String safeId, String title, Severity severity, String message, Date lastUpdated, String lastUpdateUser) {
        this.id = id;
        this.type = type;
        this.isEnabled = isEnabled;
        this.safeId = safeId;
        this.title = title;
        this.severity = severity;
        this.message = message;
        this.lastUpdated = lastUpdated;
        this.lastUpdateUser = lastUpdateUser;
    }

    /**
     * Reverses Type.asInteger; for example, 1 gives SYSTEM. Any other code throws
     * IllegalArgumentException, with the code as the message.
     */
    public static Type convertType(int value) {
        switch (value) {
            case 0:
                return Type.USER;
            case 1:
                return Type.SYSTEM;
            default:
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }

    /**
     * Reverses Severity.asInteger; for example, 2 gives CRITICAL. Codes outside 0 to 2 throw.
     */
    public static Severity convertSeverity(int value) {
        switch (value) {
            case 0:
                return Severity.INFO;
            case 1:
                return Severity.WARN;
            case 2:
                return Severity.CRITICAL;
            default:
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }
}
