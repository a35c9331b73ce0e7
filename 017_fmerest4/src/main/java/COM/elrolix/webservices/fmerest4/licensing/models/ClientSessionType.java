/*
 * Mirrors the service's short and long session types as lowercase JSON constants, converting both
 * ways by explicit switch cases. An unmapped service constant throws IllegalArgumentException.
 * NewClientSessionRequest relies on toService to build its service request.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

public enum ClientSessionType {
    shortsession, longsession;

    public static ClientSessionType fromService(COM.elrolix.fmeserver.services.licensing.ClientSessionType type) {
        switch (type) {
            case SHORTSESSION:
                return shortsession;
            case LONGSESSION:
                return longsession;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public COM.elrolix.fmeserver.services.licensing.ClientSessionType toService() {
        switch (this) {
            case shortsession:
                return COM.elrolix.fmeserver.services.licensing.ClientSessionType.SHORTSESSION;
            case longsession:
                return COM.elrolix.fmeserver.services.licensing.ClientSessionType.LONGSESSION;
            default:
                throw new IllegalArgumentException(this.toString());
        }
    }
}
