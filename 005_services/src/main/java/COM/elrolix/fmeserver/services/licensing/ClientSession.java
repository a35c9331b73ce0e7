/*
 * The service-side view of a stored client licence session. toService copies the stored record
 * field by field, maps its session and client types to service enums, and works out whether the
 * session has expired. Fields are final and set once, so isExpired reflects the moment of
 * conversion.
 */
package COM.elrolix.fmeserver.services.licensing;

import COM.elrolix.fmeserver.dataaccess.licensing.models.ClientSessionJdbc;

import java.util.Date;
import java.util.UUID;

/**
 * A client licence session as the service hands it out.
 */
public class ClientSession {
    public final UUID id;
    public final ClientSessionType sessionType;
    public final String name;
    public final Date expiry;
    /**
     * Set once from ClientSessionService.isExpired when the object is built. It isn't recomputed
     * when the expiry passes later.
     */
    public final boolean isExpired;
    /**
     * Copied from the stored record, not computed here.
     */
    public final int expirySecondsFromNow;
    public final String clientBuildString;
    public final int clientBuildNumber;
    public final String clientPlatform;
    public final ClientSessionClientType clientType;
    public final Date lastUpdated;
    public final String lastUpdatedUser;

    public ClientSession(UUID id, ClientSessionType sessionType, String name, Date expiry, boolean isExpired,
            int expirySecondsFromNow, String clientBuildString, int clientBuildNumber, String clientPlatform,
            ClientSessionClientType clientType, Date lastUpdated, String lastUpdatedUser) {
        this.id = id;
        this.sessionType = sessionType;
        this.name = name;
        this.expiry = expiry;
        this.isExpired = isExpired;
        this.expirySecondsFromNow = expirySecondsFromNow;
        this.clientBuildString = clientBuildString;
        this.clientBuildNumber = clientBuildNumber;
        this.clientPlatform = clientPlatform;
        this.clientType = clientType;
        this.lastUpdated = lastUpdated;
        this.lastUpdatedUser = lastUpdatedUser;
    }

    /**
     * Converts a stored session. A null stored client type fails in
     * ClientSessionClientType.toService's switch with a NullPointerException, and an unmatched one
     * throws IllegalArgumentException.
     */
    public static ClientSession toService(ClientSessionJdbc jdbc) {
        return new ClientSession(jdbc.id,
                ClientSessionType.toService(jdbc.sessionType),
                jdbc.name,
                jdbc.expiry,
                ClientSessionService.isExpired(jdbc.expiry),
                jdbc.expirySecondsFromNow,
                jdbc.clientBuildString,
                jdbc.clientBuildNumber,
                jdbc.clientPlatform,
                ClientSessionClientType.toService(jdbc.clientType),
                jdbc.lastUpdated,
                jdbc.lastUpdatedUser);
    }
}
