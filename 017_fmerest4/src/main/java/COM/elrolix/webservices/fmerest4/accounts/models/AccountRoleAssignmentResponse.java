/*
 * Immutable id/name pair for one role on an account. The account response factories build one from
 * each entry of a roles map.
 */
package COM.elrolix.webservices.fmerest4.accounts.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.UUID;

public class AccountRoleAssignmentResponse
{
    @ApiModelProperty(required = true, value = "UUID of the role")
    public final UUID id;

    @ApiModelProperty(required = true, value = "Name of the role")
    public final String name;

    public AccountRoleAssignmentResponse(UUID id, String name)
    {
        this.id = id;
        this.name = name;
    }
}
