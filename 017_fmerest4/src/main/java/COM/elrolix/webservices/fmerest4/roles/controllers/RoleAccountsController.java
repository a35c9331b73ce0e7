/*
 * REST handlers under /roles/{id}/accounts for listing a role's accounts, adding to them,
 * replacing them and removing one. Every handler first calls AuthorizationService for a permission
 * in the Security category, SEC_GET_USERROLE for the listing and SEC_UPDATE_USERROLE for each
 * write, and only then calls UserRoleService with the role UUID from the path. Writes answer with
 * an empty response from ControllerUtils after the service returns; any FMEServerException leaves
 * the handler instead of being turned into a response here.
 */
package COM.elrolix.webservices.fmerest4.roles.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.roles.models.RoleAccountAssignmentResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for handling requests relating to user accounts that are assigned to a role.
 */
@RestController
@RequestMapping(path = "/roles/{id}/accounts")
@Api(tags = "security")
@Validated
public class RoleAccountsController {
    /**
     * Both collaborators are set once by the constructor and are final, so the controller keeps no
     * state between requests.
     */
    private final AuthorizationService authorizationService_;
    private final UserRoleService roleService_;

    public RoleAccountsController(AuthorizationService authorizationService,
                                  UserRoleService roleService) {
        authorizationService_ = authorizationService;
        roleService_ = roleService;
    }

    @ApiOperation(value = "Get user accounts", notes = "Get the user accounts of a role")
    @ApiResponses(value={
            @ApiResponse(code=200, message = "Success. The accounts of the role are rendered in the response body."),
            @ApiResponse(code=404, message = "The role does not exist.")
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public List<RoleAccountAssignmentResponse> getRoles(
            @ApiParam("Specifies the UUID (unique identifier) of the role")
            @PathVariable UUID id) throws FMEServerException {
        // The check comes before the lookup, so it is made even for a role that does not exist.
        authorizationService_.authorizeCategory("Security", "SEC_GET_USERROLE");
        // The service returns a map; each entry becomes one response built from its key and value,
        // in the map's iteration order, and an empty map gives an empty JSON array.
        return roleService_.getAccountsAssignedToRole(id)
                .entrySet()
                .stream()
                .map(entry -> new RoleAccountAssignmentResponse(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    @ApiOperation(value = "Assign accounts to a role", notes = "Assigns accounts to a role.")
    @ApiResponses(value={
            @ApiResponse(code=404, message = "The role does not exist or some or all of the specified accounts do not exist."),
            @ApiResponse(code=204, message = "Success. The accounts are assigned.")
    })
    @PostMapping
    public ResponseEntity<Object> assignAccounts(
            @ApiParam("Specifies the UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam(value = "Accounts to assign to the role", required = true)
                @RequestBody Set<@NotNull(message = "{UUIDNotNull}") UUID> accounts) throws FMEServerException {
        // The body binds to a Set, so repeated UUIDs collapse to one, and the @NotNull on the
        // element type, enforced through the class-level @Validated, rejects a null entry before
        // this method runs.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERROLE");
        roleService_.assignAccountsToRole(id, accounts);
        // Reached only when the service call returned normally.
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Replace the accounts assigned to a role", notes = "Replaces all of the accounts that are assigned to a role.")
    @ApiResponses(value={
            @ApiResponse(code=404, message = "The role does not exist or some or all of the specified accounts do not exist."),
            @ApiResponse(code=204, message = "Success. The accounts are replaced.")
    })
    @PutMapping
    public ResponseEntity<Object> replaceAccounts(
            @ApiParam("Specifies the UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @RequestBody Set<@NotNull(message = "{UUIDNotNull}") UUID> accounts) throws FMEServerException {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERROLE");
        // The whole set goes to the service in one call; the controller does not compare it with
        // the current assignments.
        roleService_.replaceAccountsAssignedToRole(id, accounts);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Remove an account assignment from a role", notes = "Removes the assignment of an account from a role.")
    @ApiResponses(value={
        @ApiResponse(code=404, message="The role does not exist or the account is not assigned to it."),
        @ApiResponse(code=204, message="Success. The account assignment was removed. The response body is empty.")
    })
    @DeleteMapping("/{account}")
    public ResponseEntity<?> deleteAccount(
        @ApiParam("Specifies the UUID (unique identifier) of the role")
        @PathVariable UUID id,
        @ApiParam("Specifies the UUID (unique identifier) of the account to remove from the role.")
        @PathVariable UUID account
    ) throws FMEServerException {
        // Removes one assignment per request, with the account taken from the path rather than a
        // body.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERROLE");
        roleService_.unassignAccountToRole(id, account);
        return ControllerUtils.noContentResponse();
    }
}
