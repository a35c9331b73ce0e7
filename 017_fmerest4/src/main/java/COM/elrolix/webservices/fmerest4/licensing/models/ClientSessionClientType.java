/*
 * Mirrors the service's client types as lowercase constants, which is how they appear in JSON, and
 * converts in both directions by explicit switches rather than by name. Any service constant
 * without a case falls to default and throws IllegalArgumentException naming it; a null type fails
 * at the switch itself.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

public enum ClientSessionClientType {
    web, desktop, mobile;

    public static ClientSessionClientType fromService(COM.elrolix.fmeserver.services.licensing.ClientSessionClientType type) {
        switch (type) {
            case WEB:
                return web;
            case DESKTOP:
                return desktop;
            case MOBILE:
                return mobile;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    public COM.elrolix.fmeserver.services.licensing.ClientSessionClientType toService() {
        switch (this) {
            case web:
                return COM.elrolix.fmeserver.services.licensing.ClientSessionClientType.WEB;
            case desktop:
                return COM.elrolix.fmeserver.services.licensing.ClientSessionClientType.DESKTOP;
            case mobile:
                return COM.elrolix.fmeserver.services.licensing.ClientSessionClientType.MOBILE;
            default:
                throw new IllegalArgumentException(this.toString());
        }
    }
}
