/*
 * Maps between the API's lowercase severity values and the persistence layer's Severity constants
 * in both directions, with each constant holding its storage counterpart.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import COM.elrolix.webservices.fmerest4.data.broadcast.BroadcastMessageJdbc;

public enum BroadcastMessageSeverity
{
    info(BroadcastMessageJdbc.Severity.INFO),
    warn(BroadcastMessageJdbc.Severity.WARN),
    critical(BroadcastMessageJdbc.Severity.CRITICAL);

    private final BroadcastMessageJdbc.Severity severity;

    BroadcastMessageSeverity(final BroadcastMessageJdbc.Severity severity)
    {
        this.severity = severity;
    }

    /**
     * Switches over the storage value rather than searching the constants. A value with no case
     * here raises IllegalArgumentException naming it, and a null argument fails in the switch with
     * NullPointerException.
     */
    public static BroadcastMessageSeverity convertSeverity(final BroadcastMessageJdbc.Severity severity)
    {
        switch (severity) {
        case INFO:
            return BroadcastMessageSeverity.info;
        case WARN:
            return BroadcastMessageSeverity.warn;
        case CRITICAL:
            return BroadcastMessageSeverity.critical;
        default:
            throw new IllegalArgumentException(String.valueOf(severity));
        }
    }

    /**
     * A null argument throws NullPointerException when its field is read.
     */
    public static BroadcastMessageJdbc.Severity convertSeverity(final BroadcastMessageSeverity type)
    {
        return type.severity;
    }
}
