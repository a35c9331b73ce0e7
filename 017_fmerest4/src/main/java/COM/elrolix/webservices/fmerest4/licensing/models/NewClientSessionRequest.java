/*
 * JSON body for checkout, bound into public mutable fields and turned into a service
 * UpdateClientSession by toService. The caller supplies lastUpdatedUser; the controller passes the
 * authenticated name.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import COM.elrolix.fmeserver.services.licensing.UpdateClientSession;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class NewClientSessionRequest {
    @ApiModelProperty(value = "ID of the client session")
    public UUID id;

    @ApiModelProperty(value = "Type of client session", required = true)
    public ClientSessionType sessionType;

    @ApiModelProperty(value = "Name of client session")
    public String name;

    @ApiModelProperty(value = "Client session expiry in seconds from now", required = true)
    public int expirySecondsFromNow;

    @ApiModelProperty(value = "FME build string of client")
    public String clientBuildString;

    @ApiModelProperty(value = "FME build number of client")
    public int clientBuildNumber;

    @ApiModelProperty(value = "FME platform of client")
    public String clientPlatform;

    @ApiModelProperty(value = "Type of client")
    public ClientSessionClientType clientType;

    /**
     * sessionType and clientType must be present, because toService is called on both. id, name,
     * build string and platform may be null and pass through as given. Absent int fields arrive as
     * 0.
     */
    public UpdateClientSession toService(String lastUpdatedUser) {
        return new UpdateClientSession(id, sessionType.toService(), name, expirySecondsFromNow, clientBuildString, clientBuildNumber, clientPlatform, clientType.toService(), lastUpdatedUser);
    }
}
