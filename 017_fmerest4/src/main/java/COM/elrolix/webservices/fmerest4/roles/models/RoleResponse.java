/*
 * Immutable response model for a role: its id, name, optional assigned accounts and type.
 * fromService maps a service Role, turning its UUID-to-name account map into a list of
 * RoleAccountAssignmentResponse and its type into the REST RoleType through convertType.
 */
package COM.elrolix.webservices.fmerest4.roles.models;

import COM.elrolix.fmeserver.services.roles.Role;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class RoleResponse {

    @ApiModelProperty(value="UUID of the role", required=true)
    public final UUID id;

    @ApiModelProperty(value="Name of the role", required=true)
    public final String name;

    /**
     * Left out of the JSON when null, so a role with no account data looks different from one with
     * an empty account list.
     */
    @ApiModelProperty(value="Roles assigned to the account")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final List<RoleAccountAssignmentResponse> accounts;

    @ApiModelProperty(value="Type of the role", required=true)
    public final RoleType type;

    public RoleResponse(UUID id, String name, List<RoleAccountAssignmentResponse> accounts, RoleType type) {
        this.id = id;
        this.name = name;
        this.accounts = accounts;
        this.type = type;
    }

    /**
     * Role must be non-null. A null accounts map stays null, and the order of the list follows the
     * map's entry iteration order.
     */
    public static RoleResponse fromService(Role role) {
        return new RoleResponse(
                role.id,
                role.name,
                role.accounts == null
                    ? null
                    : role.accounts
                        .entrySet()
                        .stream()
                        .map((entry) -> new RoleAccountAssignmentResponse(entry.getKey(), entry.getValue()))
                        .collect(Collectors.toList()),
                RoleType.convertType(role.type));
    }

}
