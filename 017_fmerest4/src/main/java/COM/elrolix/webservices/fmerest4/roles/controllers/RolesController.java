/*
 * Serves REST endpoints to fetch, list, create, replace and delete user roles through
 * UserRoleService. Each handler authorizes against the "Security" category with an action code
 * before calling the service. The one exception is listing summaries, which skips the check when
 * account sharing is enabled for the current user. Request models become service objects via
 * toService, and results come back through the fromService factories. Create answers 201 with a
 * location; replace and delete answer an empty 204.
 */
package COM.elrolix.webservices.fmerest4.roles.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.roles.UserRoleService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.roles.models.NewRoleRequest;
import COM.elrolix.webservices.fmerest4.roles.models.RolePage;
import COM.elrolix.webservices.fmerest4.roles.models.RoleResponse;
import COM.elrolix.webservices.fmerest4.roles.models.RoleWithLdapInfoResponse;
import COM.elrolix.webservices.fmerest4.roles.models.UpdateRoleRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/roles")
@RestController
@Api(tags = {"security"})
@Validated
public class RolesController {

    // Used only to supply the current user's id to the sharing check in getRoles.
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final UserRoleService roleService_;
    // Used only for isSharingEnabled, which decides whether summary listing needs authorization.
    private final AccountService accountService_;

    // Spring can inject all four collaborators through this sole constructor.
    public RolesController(AuthenticatedUser authenticatedUser,
                           AuthorizationService authorizationService,
                           UserRoleService roleService,
                           AccountService accountService) {
        this.authenticatedUser_ = authenticatedUser;
        this.authorizationService_ = authorizationService;
        this.roleService_ = roleService;
        this.accountService_ = accountService;
    }

    // The ldap flag selects between two service calls and two response factories. The LDAP
    // variant's fromService result must be assignable to RoleResponse, since both branches share
    // the declared return type. The response type advertised for the API docs is the LDAP form.
    @GetMapping(value = "/{id}", produces = "application/json")
    @ApiOperation(value = "Retrieve a user role",
            notes = "Retrieves a user role",
            response = RoleWithLdapInfoResponse.class)
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role does not exist."),
            @ApiResponse(code = 200, message = "Success. The role is rendered in the response body.")
    })
    public RoleResponse getRole(@PathVariable
                                 @ApiParam(value = "Specifies the UUID (unique identifier) of the role")
                                         UUID id,
                                 @RequestParam(defaultValue = "false")
                                 @ApiParam(value = "If specified, retrieve LDAP information for the user role. " +
                                         "This requires a connection to the LDAP Server.")
                                         boolean ldap) throws FMEServerException {
        authorizationService_.authorizeCategory("Security", "SEC_GET_USERROLE");

        // ldap defaults to false, so the LDAP lookup runs only on request. Both branches are
        // guarded by the same SEC_GET_USERROLE check above.
        if(ldap) {
            return RoleWithLdapInfoResponse.fromService(roleService_.getRoleWithLdapInfo(id));
        }else {
            return RoleResponse.fromService(roleService_.getRole(id));
        }
    }

    // Authorization depends on summary and sharing. With summary=true (the default) and sharing
    // enabled for the user, no category check runs. With summary=true and sharing disabled,
    // SEC_GET_USERROLESUMMARIES is required. With summary=false, SEC_GET_USERROLES is required
    // whatever sharing says.
    @GetMapping(produces = "application/json")
    @ApiOperation(value = "Retrieve roles",
            notes = "Retrieve all roles",
            response = RolePage.class)
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success. The list of roles is rendered in the response body.")
    })
    public RolePage getRoles(@Min(value = 0, message = "{LimitMinimumZero}")
                             @Max(value = 1000, message = "{LimitMaximum}")
                             @RequestParam(defaultValue = "100")
                             @ApiParam(value = "Specifies the maximum number of results to return, " +
                                     "which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                                     long limit,
                             @Min(value = 0, message = "{OffsetMinimum}")
                             @RequestParam(defaultValue = "0")
                             @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. " +
                                     "An offset of 0 will return results starting from the first entry.  " +
                                     "If specified, 'limit' must also be specified.")
                                     long offset,
                             @RequestParam(defaultValue = "true")
                             @ApiParam(value = "If true, role summaries are returned. Summaries exclude sensitive information such as accounts. Default is true.")
                                     boolean summary,
                             @Nullable
                             @RequestParam(required = false)
                             @ApiParam(value = "If specified, only roles imported from this Directory Server will be returned.")
                                     String serverName) throws FMEServerException {

        if(summary) {
            // The sharing check is keyed on the authenticated user's id. When it returns true, the
            // authorization call is skipped entirely.
            if(!accountService_.isSharingEnabled(authenticatedUser_.getId())){
                authorizationService_.authorizeCategory("Security", "SEC_GET_USERROLESUMMARIES");
            }
        }else {
            authorizationService_.authorizeCategory("Security", "SEC_GET_USERROLES");
        }

        // summary is passed on to the service as well, so the service decides which fields each
        // role carries. serverName is null when the parameter is omitted.
        List<RoleResponse> roles = roleService_.getRoles(limit, offset, serverName, summary)
                .stream()
                .map(RoleResponse::fromService)
                .collect(Collectors.toList());

        // The count depends only on serverName, not on summary, limit or offset. For example,
        // limit=10 and offset=20 fetch the slice beginning at the 21st role, while totalCount
        // still reports the whole filtered set.
        long totalCount = roleService_.getNumRoles(serverName);

        return new RolePage(roles, totalCount, limit, offset);
    }

    // @Valid rejects a malformed body before the method runs. The service returns the new role's
    // UUID, and the response carries only a Location built from it.
    @PostMapping
    @ApiOperation(value = "Create a new role",
            notes = "Creates a new role")
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The role already exists."),
            @ApiResponse(code = 201, message = "Created. The new role was created.")
    })
    public ResponseEntity<Object> createRole(@Valid @RequestBody
                                             NewRoleRequest newRole) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_ADD_USERROLE");

        UUID roleID =  roleService_.addUserRole(newRole.toService());

        // The textual form of the new UUID is the only input used to build the location.
        URI resourceLocation = IOUtils.resourceLocation(roleID.toString());
        // contentLength(0) states explicitly in the headers that the 201 response has no body.
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }

    // The path id selects which role is replaced. The validated body, converted by toService,
    // supplies its new state.
    @PutMapping("/{id}")
    @ApiOperation(value = "Replace a role",
            notes = "Replaces a role.")
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 404, message = "The role does not exist."),
            @ApiResponse(code = 204, message = "No Content. The role was updated.")
    })
    public ResponseEntity<Object> replaceRole(@PathVariable
                                               @ApiParam(value = "Specifies the UUID (unique identifier) of the role")
                                                       UUID id,
                                               @Valid @RequestBody
                                               UpdateRoleRequest updateRole) throws FMEServerException {

        // Authorization runs before the update, so a denied caller never reaches the service.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERROLE");
        roleService_.updateUserRole(id,updateRole.toService());

        return ControllerUtils.noContentResponse();
    }

    // The role is removed by id alone, and the 204 is returned only if deleteRole completes
    // without throwing.
    @DeleteMapping("/{id}")
    @ApiOperation(value = "Delete a role",
            notes = "Delete a role")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role does not exist."),
            @ApiResponse(code = 204, message = "No Content. The role was deleted.")
    })
    public ResponseEntity<Object> deleteRole(@PathVariable
                                             @ApiParam(value = "Specifies the UUID (unique identifier) of the role")
                                                     UUID id) throws FMEServerException {
        authorizationService_.authorizeCategory("Security", "SEC_REMOVE_USERROLE");
        roleService_.deleteRole(id);

        return ControllerUtils.noContentResponse();
    }
}
