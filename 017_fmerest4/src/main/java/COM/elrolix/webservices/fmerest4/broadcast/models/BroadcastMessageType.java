package COM.elrolix.webservices.fmerest4.broadcast.models;

/**
 * Broadcast message type
 */
@SuppressWarnings("unused")
public enum BroadcastMessageType {
    /*
     * Messages that were created by users
     */
    user,

    /*
     * Messages that were created by the system
     */
    system;

    /**
     * A null type throws NullPointerException. A service type without a case here throws
     * IllegalArgumentException.
     */
    public static BroadcastMessageType convertType(
            final COM.elrolix.fmeserver.services.broadcast.BroadcastMessageType type) {
        switch (type) {
            case USER:
                return user;
            case SYSTEM:
                return system;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
