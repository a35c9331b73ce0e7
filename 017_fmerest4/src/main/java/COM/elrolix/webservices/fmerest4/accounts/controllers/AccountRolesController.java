/*
 * Serves an account's role assignments over REST under /accounts/{id}/roles: reading them, adding
 * a set of roles, replacing the whole set, and removing one role. Each handler first asks the
 * authorization service to check a Security category permission, and only then calls the account
 * service. Each write handler then re-reads the account and submits a user-update system event
 * with it, and answers with an empty 204 built by ControllerUtils.noContentResponse. The three
 * services arrive once through the constructor and are kept in final fields, so the controller
 * holds no per-request state.
 */
package COM.elrolix.webservices.fmerest4.accounts.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.accounts.Account;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.systemevents.AccountSystemEventService;
import COM.elrolix.webservices.fmerest4.accounts.models.AccountRoleAssignmentResponse;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;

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

@RestController
@RequestMapping("/accounts")
@Api(tags = "security")
@Validated
public class AccountRolesController {
   public AccountRolesController(AuthorizationService authorizationService,
                                 AccountService accountService,
                                 AccountSystemEventService accountSystemEventService)
   {
      authorizationService_ = authorizationService;
      accountService_ = accountService;
      systemEventService_ = accountSystemEventService;
   }

   @ApiOperation(value = "Get user roles",
                 notes = "Get the user roles of an account by its unique identifier")
   @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success. The roles of the account are rendered in the response body."),
      @ApiResponse(code = 404, message = "The account does not exist."),
   })
   @GetMapping(value = "/{id}/roles", produces = MediaType.APPLICATION_JSON_VALUE)
   public List<AccountRoleAssignmentResponse> getRoles(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id)
      throws FMEServerException
   {
      // Reading roles needs the same get-account permission that AccountsController.getAccount
      // asks of callers looking at someone else's account; there is no own-account exception here.
      authorizationService_.authorizeCategory("Security", "SEC_GET_USERACCOUNT");

      // The service hands back a map, and each entry becomes one response object built from its
      // key and value. The list therefore has one element per entry, in the map's iteration order,
      // and an account with no roles gives an empty list.
      return accountService_.getRolesAssignedToAccount(id).entrySet().stream()
         .map((entry) -> new AccountRoleAssignmentResponse(entry.getKey(), entry.getValue()))
         .collect(Collectors.toList());
   }

   @ApiOperation(value = "Assign roles to an account",
                 notes = "Assigns roles to an account.")
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist or some or all of the specified roles do not exist."),
      @ApiResponse(code = 204, message = "Success. The roles are assigned.")
   })
   @PostMapping(value = "/{id}/roles")
   public ResponseEntity<Object> assignRoles(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                             @RequestBody Set<@NotNull(message = "{UUIDNotNull}") UUID> roles)
      throws FMEServerException
   {
      // The permission check runs before the account is read or written.
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT");
      // The body binds to a Set, so a role UUID sent twice in the JSON array is bound only once.
      // The operation notes describe this call as adding roles, in contrast to replaceRoles below.
      accountService_.assignAccountRoles(id, roles);

      // The account is read again after the change so that the event carries its updated state. If
      // the assignment call throws, neither this read nor the event happens.
      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Replace the roles assigned to an account",
      notes = "Replaces all of the roles that are assigned to an account with new roles.")
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist or some or all of the specified roles do not exist."),
      @ApiResponse(code = 204, message = "Success. The roles are replaced.")
   })
   @PutMapping(value = "/{id}/roles")
   public ResponseEntity<Object> replaceRoles(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                              @RequestBody Set<@NotNull(message = "{UUIDNotNull}") UUID> roles)
      throws FMEServerException
   {
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT");
      // This calls replaceAccountRoles rather than assignAccountRoles. Per the notes, the given
      // set takes the place of every role the account had.
      accountService_.replaceAccountRoles(id, roles);

      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Remove a role assignment from an account",
                 notes = "Removes the assignment of a role from an account.")
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist or the role is not assigned to it."),
      @ApiResponse(code = 204, message = "Success. The role assignment was removed. The response body is empty.")
   })
   @DeleteMapping(value = "/{id}/roles/{role}")
   public ResponseEntity<?> deleteRole(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                       @ApiParam(value = "Specifies the UUID (unique identifier) of the role to remove from the account.") @PathVariable UUID role)
      throws FMEServerException
   {
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT");

      // Only the single role named in the path is removed. The documented 404 also covers a role
      // that exists but is not assigned to this account.
      accountService_.deleteAccountRole(id, role);

      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   /**
    * These are set once in the constructor and shared by every request handled by this controller.
    */
   private final AuthorizationService authorizationService_;
   private final AccountService accountService_;
   private final AccountSystemEventService systemEventService_;
}
