/*
 * Request body for updating a role's accounts: validation rejects null UUIDs in the set, and
 * toService wraps the set, which may be null, in an UpdateRole.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.fmeserver.services.roles.UpdateRole;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotNull;

public class UpdateRoleRequest {

    @ApiModelProperty(value="Accounts to assign to the role.")
    public Set<@NotNull(message="{UUIDNotNull}") UUID> accounts;

    public UpdateRole toService() {
        return new UpdateRole(accounts);
    }
}
