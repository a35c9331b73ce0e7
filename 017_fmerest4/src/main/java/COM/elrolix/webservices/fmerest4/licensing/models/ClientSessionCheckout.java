/*
 * Carries the UUID the service assigned on checkout; the controller also builds the Location URI
 * from it.
 */
package COM.elrolix.webservices.fmerest4.licensing.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class ClientSessionCheckout {
    @ApiModelProperty(value = "ID of client session", required = true)
    public final UUID id;

    public ClientSessionCheckout(UUID id) {
        this.id = id;
    }
}
