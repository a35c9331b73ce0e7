/*
 * Request body for creating a role: validation rejects a blank name or a null UUID inside
 * accounts, and toService builds the service NewRole from it.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.fmeserver.services.roles.NewRole;

import io.swagger.annotations.ApiModelProperty;

import java.util.Set;
import java.util.UUID;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewRoleRequest {

    @ApiModelProperty(value="Unique name of the role to create.", required=true)
    @NotBlank(message="{RoleNameNotBlank}")
    public String name;

    @ApiModelProperty(value="Accounts to assign to the role.")
    public Set<@NotNull(message="{UUIDNotNull}") UUID> accounts;

    /**
     * The second argument is always false, and accounts is passed on unchanged, so it is null if
     * the client omitted it.
     */
    public NewRole toService() {
        return new NewRole(name, false, accounts);
    }

}
