/*
 * The client type of a licence session on the service side. It converts to and from the stored
 * ClientSessionJdbc.ClientType case by case rather than by name.
 */
package COM.elrolix.fmeserver.services.licensing;

import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;

public enum ClientSessionClientType {
    WEB,
    DESKTOP,
    MOBILE;

    /**
     * A null type throws NullPointerException from the switch. A stored constant with no case here
     * reaches default and throws IllegalArgumentException.
     */
    public static ClientSessionClientType toService(final ClientSessionJdbc.ClientType type) {
        switch (type) {
            case WEB:
                return WEB;
            case DESKTOP:
                return DESKTOP;
            case MOBILE:
                return MOBILE;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }

    /**
     * The inverse of toService. The default branch is reached only if a constant is added here
     * without a case.
     */
    public ClientSessionJdbc.ClientType fromService() {
        switch (this) {
            case WEB:
                return ClientSessionJdbc.ClientType.WEB;
            case DESKTOP:
                return ClientSessionJdbc.ClientType.DESKTOP;
            case MOBILE:
                return ClientSessionJdbc.ClientType.MOBILE;
            default:
                throw new IllegalArgumentException(toString());
        }
    }
}
