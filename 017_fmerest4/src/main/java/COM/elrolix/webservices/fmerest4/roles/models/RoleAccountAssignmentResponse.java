/*
 * Immutable JSON pair of an account's UUID and name, one for each account assigned to a role in
 * RoleResponse.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class RoleAccountAssignmentResponse {

    @ApiModelProperty(value="UUID of the account", required=true)
    public final UUID id;

    @ApiModelProperty(value="Name of the account", required=true)
    public final String name;

    public RoleAccountAssignmentResponse(UUID uuid, String accountName) {
        id = uuid;
        name = accountName;
    }

}
