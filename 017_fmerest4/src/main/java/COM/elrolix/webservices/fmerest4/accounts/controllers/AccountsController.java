/*
 * Serves user accounts over REST under /accounts: reading one account or a page of them, creating,
 * replacing and deleting accounts, and changing the enabled flag, the forced-password-change flag,
 * the email and the password. Each handler first gets permission from the authorization service.
 * Reading an account and changing its email or password skip that check when the caller owns the
 * account, and account summaries skip it when sharing is enabled for the logged-in user. The
 * handler then calls the account service. Every write submits a create, update or delete system
 * event carrying the affected Account, then returns 201 or 204 with no body.
 */
package COM.elrolix.webservices.fmerest4.accounts.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.accounts.Account;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.fmeserver.services.systemevents.AccountSystemEventService;
import COM.elrolix.webservices.fmerest4.accounts.models.AccountPage;
import COM.elrolix.webservices.fmerest4.accounts.models.AccountResponse;
import COM.elrolix.webservices.fmerest4.accounts.models.DetailedAccountResponse;
import COM.elrolix.webservices.fmerest4.accounts.models.EmailRequest;
import COM.elrolix.webservices.fmerest4.accounts.models.EnableRequest;
import COM.elrolix.webservices.fmerest4.accounts.models.NewAccountRequest;
import COM.elrolix.webservices.fmerest4.accounts.models.PasswordChangeNeededRequest;
import COM.elrolix.webservices.fmerest4.accounts.models.PasswordRequest;
import COM.elrolix.webservices.fmerest4.accounts.models.UpdateAccountRequest;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;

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

import org.springframework.http.MediaType;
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

@RestController
@RequestMapping("/accounts")
@Api(tags = "security")
@Validated
public class AccountsController {
   /**
    * The authenticated user is injected alongside the services because getAccounts needs the
    * caller's own id for its sharing check.
    */
   public AccountsController(AuthenticatedUser authenticatedUser, AuthorizationService authorizationService,
                             AccountService accountService, AccountSystemEventService accountSystemEventService)
   {
      authenticatedUser_ = authenticatedUser;
      authorizationService_ = authorizationService;
      accountService_ = accountService;
      systemEventService_ = accountSystemEventService;
   }

   @ApiOperation(value = "Retrieve a user account",
                 notes = "Retrieves a user account by its unique identifier",
                 response = DetailedAccountResponse.class)
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 200, message = "Success. The account is rendered in the response body.")
   })
   @GetMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
   public AccountResponse getAccount(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                     @ApiParam(value = "If specified, retrieve LDAP information for the user account. This requires a connection to the LDAP Server.") @RequestParam(defaultValue = "false") boolean ldap)
      throws FMEServerException
   {
      // Users are allowed to get their own account
      if (!authorizationService_.isOwnAccount(id)) {
         authorizationService_.authorizeCategory("Security", "SEC_GET_USERACCOUNT");
      }

      // The ldap flag picks the source. When true, the LDAP-aware service call is used and the
      // result is wrapped as a DetailedAccountResponse, which must be an AccountResponse subtype
      // to be returned here. When false, the default, the plain account is returned.
      if (ldap) {
         return DetailedAccountResponse.fromService(accountService_.getDetailedAccountWithLDAPInfo(id));
      } else {
         return AccountResponse.fromService(accountService_.getAccount(id));
      }
   }

   @ApiOperation(value = "Retrieve accounts",
                 notes = "Retrieve all accounts",
                 response = AccountPage.class)
   @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Success. The list of accounts is rendered in the response body.")
   })
   @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
   public AccountPage getAccounts(@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @Min(value = 0, message = "{LimitMinimumZero}") @Max(value = 1000, message = "{LimitMaximum}") @RequestParam(defaultValue = "100") long limit,
                                  @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.") @Min(value = 0, message = "{OffsetMinimum}") @RequestParam(defaultValue = "0") long offset,
                                  @ApiParam(value = "If true, account summaries are returned. Summaries exclude sensitive information such as roles and password metadata. Password metadata includes whether or not the password has expired or needs to be changed. Default is true.") @RequestParam(defaultValue = "true") boolean summary,
                                  @ApiParam(value = "If specified, only users imported from this Directory Server will be returned.") @RequestParam(required = false) @Nullable String serverName)
      throws FMEServerException
   {
      List<AccountResponse> accounts;

      // summary defaults to true, so a bare GET /accounts takes this branch.
      if (summary) {
         // Summaries are open to any caller for whom sharing is enabled, judged by the logged-in
         // user's id rather than by any request parameter. Otherwise the summaries permission is
         // needed.
         boolean isSharingEnabled = accountService_.isSharingEnabled(authenticatedUser_.getId());
         if (!isSharingEnabled) {
            authorizationService_.authorizeCategory("Security", "SEC_GET_USERACCOUNTSUMMARIES");
         }

         // limit and offset reach the service only after validation: limit from 0 to 1000 (default
         // 100), offset 0 or more (default 0). serverName is null when the parameter is absent and
         // is passed on as null.
         accounts = accountService_.getAccountsSummaries(limit, offset, serverName).stream()
            .map(AccountResponse::fromService)
            .collect(Collectors.toList());
      } else {
         // Full records need a separate, broader permission, and the sharing exception does not
         // apply to them.
         authorizationService_.authorizeCategory("Security", "SEC_GET_USERACCOUNTS");

         accounts = accountService_.getAccounts(limit, offset, serverName).stream()
            .map(AccountResponse::fromService)
            .collect(Collectors.toList());
      }

      // The total is counted with only the server filter, not limit or offset, so it reports how
      // many accounts exist overall. For example, with limit 100, offset 200 and a total of 250,
      // the client can tell that the next offset, 300, lies past the end.
      long totalCount = accountService_.getNumAccounts(serverName);
      return new AccountPage(accounts, totalCount, limit, offset);
   }

   @ApiOperation(value = "Create a new account",
                 notes = "Creates a new account")
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
      @ApiResponse(code = 409, message = "The account already exists."),
      @ApiResponse(code = 201, message = "Created. The new account was created.")
   })
   @PostMapping
   public ResponseEntity<Object> createAccount(@Valid @RequestBody NewAccountRequest newAccount)
      throws FMEServerException
   {
      // Creating an account has no own-account or sharing exception.
      authorizationService_.authorizeCategory("Security", "SEC_ADD_USERACCOUNT");

      // create returns only the new id. The account is then read back so that the event and the
      // Location header both come from the stored record.
      UUID accountID = accountService_.create(newAccount.toService());

      Account account = accountService_.getAccount(accountID);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_CREATE", account);

      // The Location URI is built from the stored account's id. contentLength(0) marks the 201
      // response as having an empty body.
      URI resourceLocation = IOUtils.resourceLocation(account.id.toString());
      return ResponseEntity.created(resourceLocation).contentLength(0).build();
   }

   @ApiOperation(value = "Replace an account",
                 notes = "Replace an account. If a password is not supplied, then the password for this account will not be updated.")
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. The account was updated.")
   })
   @PutMapping("/{id}")
   public ResponseEntity<Object> replaceAccount(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                                @Valid @RequestBody UpdateAccountRequest updateAccount)
      throws FMEServerException
   {
      // Unlike the email and password endpoints, a full replace needs the update permission even
      // for the caller's own account.
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT");

      // Per the operation notes, leaving the password out of the body keeps the stored password
      // unchanged.
      accountService_.replaceAccount(id, updateAccount.toService());

      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Delete an account",
                 notes = "Delete an account given the ID")
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. If it existed, the account was deleted.")
   })
   @DeleteMapping("/{id}")
   public ResponseEntity<Object> deleteAccount(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                               @ApiParam(value = "The ID of the account that will own the items originally owned by this account. If not specified, then all items originally owned by this account will be owned by the current user.") @RequestParam(value = "newOwner", required = false) @Nullable UUID newOwnerID)
      throws FMEServerException
   {
      // Deletion has its own permission, separate from the update permission.
      authorizationService_.authorizeCategory("Security", "SEC_REMOVE_USERACCOUNT");

      // The event uses the Account that deleteAccount returns rather than reading the account
      // again after it has been removed. newOwnerID is null when newOwner is absent; per the
      // notes, the current user then takes over the items.
      Account account = accountService_.deleteAccount(id, newOwnerID);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_DELETE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Enable/Disable an account",
                 notes = "Set the enabled state for the account")
   @ApiResponses(value = {
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. The account was updated.")
   })
   @PutMapping("/{id}/enable")
   public ResponseEntity<Object> enableAccount(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                               @Valid @RequestBody EnableRequest enable)
      throws FMEServerException
   {
      // Toggling the enabled flag needs its own narrower permission rather than the general update
      // one. The body is @Valid, so EnableRequest's constraints are applied before this check
      // runs.
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT_IS_ENABLED");

      accountService_.updateAccountEnabled(id, enable.enabled);

      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Require password change for an account",
                 notes = "Forces a user to change their password on next login. This only applies to System accounts and does not affect the user invoking this endpoint.")
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "The request specifies to update the user invoking this endpoint, or the account is not a System account."),
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. The account was updated.")
   })
   @PutMapping("/{id}/passwordchangeneeded")
   public ResponseEntity<Object> updatePasswordChangeNeeded(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                                            @RequestBody PasswordChangeNeededRequest requestBody)
      throws FMEServerException
   {
      authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT_PASSWORD_CHANGE_NEEDED");

      // The flag is passed straight through. The documented 422 conditions, such as targeting the
      // caller's own account or a non-System account, are not checked in this method.
      accountService_.updateAccountPasswordChangeNeeded(id, requestBody.passwordChangeNeeded);

      // As with the other writes, the account is re-read so the update event reflects the new
      // flag.
      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Update the email of an account",
                 notes = "Update the email of an account")
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "The password is invalid."),
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. The account was updated.")
   })
   @PutMapping("/{id}/email")
   public ResponseEntity<Object> updateEmail(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                             @Valid @RequestBody EmailRequest body)
      throws FMEServerException
   {
      // Users are allowed to update their own email
      if (!authorizationService_.isOwnAccount(id)) {
         authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT_EMAIL");
      }

      // The current password is sent along with the new email. The documented 422 for an invalid
      // password relates to this value.
      accountService_.updateAccountEmail(id, body.currentPassword, body.email);

      Account account = accountService_.getAccount(id);
      // The event is submitted whether or not the caller owns the account.
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   @ApiOperation(value = "Update the password of an account",
                 notes = "Update the password of an account")
   @ApiResponses(value = {
      @ApiResponse(code = 422, message = "The password is invalid."),
      @ApiResponse(code = 404, message = "The account does not exist."),
      @ApiResponse(code = 204, message = "No Content. The account was updated.")
   })
   @PutMapping("/{id}/password")
   public ResponseEntity<Object> updatePassword(@ApiParam(value = "Specifies the UUID (unique identifier) of the account") @PathVariable UUID id,
                                                @Valid @RequestBody PasswordRequest body)
      throws FMEServerException
   {
      // Users are allowed to update their own password
      if (!authorizationService_.isOwnAccount(id)) {
         // This permission is needed only when changing another user's password.
         authorizationService_.authorizeCategory("Security", "SEC_UPDATE_USERACCOUNT_PASSWORD");
      }

      // Both the current and the new password go to the service together. Any failure there is
      // thrown before the account is re-read or the event is sent.
      accountService_.updateAccountPassword(id, body.currentPassword, body.newPassword);

      Account account = accountService_.getAccount(id);
      systemEventService_.submitSystemEvent("SYSTEMEVENT_USER_UPDATE", account);

      return ControllerUtils.noContentResponse();
   }

   /**
    * authenticatedUser_ is read only in getAccounts, for the sharing check. The other three fields
    * serve every handler.
    */
   private final AuthenticatedUser authenticatedUser_;
   private final AuthorizationService authorizationService_;
   private final AccountService accountService_;
   private final AccountSystemEventService systemEventService_;
}
