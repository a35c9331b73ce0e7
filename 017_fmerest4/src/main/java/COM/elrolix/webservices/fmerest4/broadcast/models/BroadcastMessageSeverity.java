package COM.elrolix.webservices.fmerest4.broadcast.models;

/**
 * Broadcast message severity
 */
@SuppressWarnings("unused")
public enum BroadcastMessageSeverity {
    /*
     * Provides mainly informational messages.
     */
    info,

    /*
     * Provides messages that usually make sense to be reported to the FME Server administrator.
     */
    warn,

    /*
     * Provides mainly critical error messages. The error cannot be recovered and needs
     * addressing.
     */
    critical;

    /**
     * The lowercase constant names are the values clients see in JSON. Every service severity
     * needs a case here.
     */
    public static BroadcastMessageSeverity convertSeverity(
            final COM.elrolix.fmeserver.services.broadcast.BroadcastMessageSeverity severity) {
        // A null severity throws NullPointerException from the switch. An unmatched constant
        // throws IllegalArgumentException.
        switch (severity) {
            case INFO:
                return info;
            case WARN:
                return warn;
            case CRITICAL:
                return critical;
            default:
                throw new IllegalArgumentException(String.valueOf(severity));
        }
    }

    public static COM.elrolix.fmeserver.services.broadcast.BroadcastMessageSeverity convertSeverity(
            final BroadcastMessageSeverity severity) {
        switch (severity) {
            case info:
                return COM.elrolix.fmeserver.services.broadcast.BroadcastMessageSeverity.INFO;
            case warn:
                return COM.elrolix.fmeserver.services.broadcast.BroadcastMessageSeverity.WARN;
            case critical:
                return COM.elrolix.fmeserver.services.broadcast.BroadcastMessageSeverity.CRITICAL;
            default:
                throw new IllegalArgumentException(String.valueOf(severity));
        }
    }
}
