/*
 * JSON body for a session update; only the new expiry in seconds from now is accepted.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import io.swagger.annotations.ApiModelProperty;

public class UpdateClientSessionRequest {
    @ApiModelProperty(value = "Client session expiry in seconds from now", required = true)
    public int expirySecondsFromNow;
}
