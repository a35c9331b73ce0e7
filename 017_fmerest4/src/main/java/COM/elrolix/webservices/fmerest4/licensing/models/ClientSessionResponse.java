/*
 * Immutable JSON view of one client session, built only through fromService. fromService copies
 * each field of a service ClientSession and converts its two enums to their lowercase web forms.
 * Because those conversions throw IllegalArgumentException for unmapped constants, a session
 * carrying a type without a case cannot be rendered. The controller uses this class for both
 * single-session and paged listings.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import COM.elrolix.fmeserver.services.licensing.ClientSession;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.UUID;

public class ClientSessionResponse {
    @ApiModelProperty(value = "ID of the client session", required = true)
    public final UUID id;

    @ApiModelProperty(value = "Type of client session", required = true)
    public final ClientSessionType sessionType;

    @ApiModelProperty(value = "Name of client session")
    public final String name;

    @ApiModelProperty(value = "Date when client session expires", required = true)
    public final Date expiry;

    @ApiModelProperty(value = "True if client session expired otherwise false", required = true)
    public final boolean isExpired;

    /**
     * A duration in seconds, unlike expiry, which is an absolute date; the two are reported
     * separately.
     */
    @ApiModelProperty(value = "Number of seconds to extend expiry when checking status", required = true)
    public final int expirySecondsFromNow;

    @ApiModelProperty(value = "FME build string of client", required = true)
    public final String clientBuildString;

    @ApiModelProperty(value = "FME build number of client", required = true)
    public final int clientBuildNumber;

    @ApiModelProperty(value = "FME platform of client", required = true)
    public final String clientPlatform;

    @ApiModelProperty(value = "Type of client", required = true)
    public final ClientSessionClientType clientType;

    @ApiModelProperty(value = "Date when the client session was last updated", required = true)
    public final Date lastUpdated;

    @ApiModelProperty(value = "User that last updated the client session", required = true)
    public final String lastUpdatedUser;

    /**
     * Private so that instances come only from fromService.
     */
    private ClientSessionResponse(UUID id, ClientSessionType sessionType, String name, Date expiry, boolean isExpired, int expirySecondsFromNow, String clientBuildString, int clientBuildNumber, String clientPlatform, ClientSessionClientType clientType, Date lastUpdated, String lastUpdatedUser) {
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
     * The Date fields are passed on as the same objects the service session holds, since neither
     * this method nor the constructor copies them. A null session fails on the first field access.
     */
    public static ClientSessionResponse fromService(ClientSession session) {
        return new ClientSessionResponse(
                session.id,
                ClientSessionType.fromService(session.sessionType),
                session.name,
                session.expiry,
                session.isExpired,
                session.expirySecondsFromNow,
                session.clientBuildString,
                session.clientBuildNumber,
                session.clientPlatform,
                ClientSessionClientType.fromService(session.clientType),
                session.lastUpdated,
                session.lastUpdatedUser
        );
    }
}
