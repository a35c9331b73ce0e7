/*
 * Immutable model of one client session property row. Its kind is an integer code that
 * convertClientSessionPropType decodes into one of three enum constants, and getPropType turns
 * back into that code for storage.
 */
package COM.elrolix.fmeserver.dataaccess.licensing.models;

import java.util.Date;

public class ClientSessionPropJdbc {

    public final ClientSessionPropType propType;

    public final Date propDate;

    public final String propStat;

    public final String propUUID;

    /**
     * The codes 0, 1 and 2 here must match the cases in convertClientSessionPropType, which
     * hard-codes them.
     */
    public enum ClientSessionPropType {
        BASECAPABILITY(0), CAPABILITIES(1), MAXNUMAUTHORS(2);

        private final int propType;

        ClientSessionPropType(int propType) {
            this.propType = propType;
        }

        public int getPropType() {
            return this.propType;
        }
    }

    public ClientSessionPropJdbc(ClientSessionPropType propType, Date propDate, String propStat, String propUUID) {
        this.propType = propType;
        this.propDate = propDate;
        this.propStat = propStat;
        this.propUUID = propUUID;
    }

    public static ClientSessionPropJdbc.ClientSessionPropType convertClientSessionPropType(int value) {
        switch (value) {
            case 0:
                return ClientSessionPropType.BASECAPABILITY;
            case 1:
                return ClientSessionPropType.CAPABILITIES;
            case 2:
                return ClientSessionPropType.MAXNUMAUTHORS;
            default:
                // Codes other than 0 to 2 throw IllegalArgumentException carrying the code as
                // text.
                throw new IllegalArgumentException(String.valueOf(value));
        }
    }
}
