/*
 * Exposes REST endpoints that read and change one account's permissions on security categories,
 * under /accounts/{id}/categories. Every handler takes the same three steps: check the caller's
 * Security permission through AuthorizationService, turn the account UUID from the path into a
 * role UUID with AccountService, then hand that role ID to CategoryPermissionService. Reads go
 * through CategoryPermissionResponse.fromService, and single writes return an empty no-content
 * response from ControllerUtils. The bulk PUT builds one status object per requested category and
 * collects them into a multi-status response. The class keeps no mutable state, only the three
 * services given to its constructor.
 */
package COM.elrolix.webservices.fmerest4.accounts.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.permissions.CategoryPermissionService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.models.AbstractOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.CategoryPermissionResponse;
import COM.elrolix.webservices.fmerest4.common.models.FailedOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.MultiStatusResponseBuilder;
import COM.elrolix.webservices.fmerest4.common.models.SuccessOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.UpdateCategoryPermissionRequest;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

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
@RequestMapping("/accounts/{id}/categories")
@Api(tags = "permissions")
@Validated
public class AccountCategoryPermissionsController
{
    private final AuthorizationService authorizationService_;

    private final AccountService accountService_;

    private final CategoryPermissionService categoryPermissionService_;

    /**
     * The services come in through the constructor and are held in final fields, so each handler
     * works only through these three collaborators and keeps nothing between requests.
     */
    public AccountCategoryPermissionsController(
        final AuthorizationService authorizationService,
        final AccountService accountService,
        final CategoryPermissionService categoryPermissionService)
    {
        authorizationService_ = authorizationService;
        accountService_ = accountService;
        categoryPermissionService_ = categoryPermissionService;
    }

    @ApiOperation(value = "Retrieve permissions for all security categories",
                  notes = "Retrieves permissions for all security categories for the user account",
                  response = CategoryPermissionResponse.class,
                  responseContainer = "List")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account does not exist."),
            @ApiResponse(code = 200, message = "Success. The category permissions for the account is rendered in the response body.")
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public List<CategoryPermissionResponse> getAllCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id)
        throws FMEServerException
    {
        // The authorization check comes first in every handler, so no account lookup or permission
        // read happens before it. Both read endpoints share this permission code, while every
        // write endpoint uses the update code.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLECATEGORIES");
        // The category service calls take a role ID, not an account ID, so the path UUID is
        // translated here; the result feeds the service call below.
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // fromService converts the service result for this role into the list of response models
        // that the method returns.
        return CategoryPermissionResponse.fromService(
                categoryPermissionService_.getForRole(accountRoleID));
    }

    @ApiOperation(value = "Update permissions for security categories",
                  notes = "Updates permissions for security categories for the user account. " +
                          "Only the categories supplied in the request body will be updated, " +
                          "permissions for all other categories not supplied in the request body will not be updated. " +
                          "Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.",
                  response = AbstractOperationStatus.class,
                  responseContainer = "List")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or permission does not exist."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the update operation, " +
                         "indicating success or error status for each category permissions update."),
            @ApiResponse(code = 200, message = "Success. The category permissions are updated.")
    })
    @PutMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @RequestBody final List<@Valid UpdateCategoryPermissionRequest> updateCategoryPermissionRequests)
        throws FMEServerException
    {
        // Same update code as the single-category write endpoints, checked once for the whole
        // batch rather than once per entry.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        // The role lookup sits outside the per-entry handling, so an unknown account fails the
        // whole request with FMEServerException instead of producing per-entry failed statuses.
        final UUID accountRoleID = accountService_.getAccountRoleID(id);

        // Entries are processed one by one in list order, each becomes a success or failed status,
        // and the collector turns the statuses into the response. A failure in one entry does not
        // stop the later ones, and the controller does not undo entries already applied. An empty
        // list sends no statuses to the collector, and a category named twice is passed to
        // replaceForRole twice, in order.
        return updateCategoryPermissionRequests.stream()
            .map(categoryRequest -> replaceCategoryPermissions(accountRoleID, categoryRequest))
            .collect(MultiStatusResponseBuilder.toMultiStatusResponse())
        ;
    }

    /**
     * Applies one entry of the bulk update and reports its outcome as a status keyed by the
     * category name, so an error in one category stays local to that entry.
     */
    private AbstractOperationStatus replaceCategoryPermissions(
        final UUID accountRoleID,
        final UpdateCategoryPermissionRequest categoryRequest)
    {
        try
        {
            // The entry's permission list is passed as given to replaceForRole for this role and
            // category; the name and list come from the validated request body.
            categoryPermissionService_.replaceForRole(accountRoleID, categoryRequest.name, categoryRequest.permissions);
            // A success status carries the request itself alongside its name, so the response can
            // echo what was applied.
            return new SuccessOperationStatus(categoryRequest.name, categoryRequest);
        }
        catch (final FMEServerException e)
        {
            // Only FMEServerException is caught; it is wrapped with the category name so the
            // multi-status body can show which entry failed. Any other exception escapes the
            // stream and ends the whole bulk request.
            return new FailedOperationStatus(categoryRequest.name, e);
        }
    }

    @ApiOperation(value = "Retrieve permissions for a security category",
                  notes = "Retrieves permissions for a security category for the user account",
                  response = CategoryPermissionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account or category does not exist."),
            @ApiResponse(code = 200, message = "Success. The category permissions for the account is rendered in the response body.")
    })
    @GetMapping(value = "/{category}",
                produces = MediaType.APPLICATION_JSON_VALUE)
    public CategoryPermissionResponse getSingleCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category)
        throws FMEServerException
    {
        // Uses the same read code as the list endpoint, so reading one category needs no separate
        // permission from reading all of them.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLECATEGORIES");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // Same conversion as the list endpoint, but for the single category named in the path; an
        // unknown category is left to getForRole to report.
        return CategoryPermissionResponse.fromService(
                categoryPermissionService_.getForRole(accountRoleID, category));
    }

    @ApiOperation(value = "Grant permissions for a security category",
                  notes = "Grants permissions for a security category for the user account. " +
                          "Existing permissions are not removed. " +
                          "Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are granted.")
    })
    @PostMapping(value = "/{category}/permissions",
                 consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> grantSingleCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @RequestBody final List<String> permissions)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // grantForRole receives the body list unchanged; calling grant here rather than replace is
        // the only difference from the PUT handler below.
        categoryPermissionService_.grantForRole(accountRoleID, category, permissions);
        // Reached only when the service returned normally; a FMEServerException leaves the method
        // before this line.
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Update permissions for a security category",
                  notes = "Updates permissions for a security category for the user account. " +
                          "Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are updated.")
    })
    @PutMapping(value = "/{category}/permissions",
                consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceSingleCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @RequestBody final List<String> permissions)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // Only this one category is passed to replaceForRole; the role's other categories are not
        // part of the call.
        categoryPermissionService_.replaceForRole(accountRoleID, category, permissions);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke permissions for a security category",
                  notes = "Revokes permissions for a security category for the user account.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account or category does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are revoked.")
    })
    @DeleteMapping("/{category}/permissions")
    public ResponseEntity<Object> revokeSingleCategoryPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
            @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // The two-argument revokeForRole is called with the category only and no permission name,
        // unlike the handler below, which names one permission.
        categoryPermissionService_.revokeForRole(accountRoleID, category);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke one permission for a security category",
                  notes = "Revokes one permission for a security category for the user account.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permission is revoked.")
    })
    @DeleteMapping("/{category}/permissions/{permission}")
    public ResponseEntity<Object> revokeSingleCategoryPermission(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security permission")
        @PathVariable final String permission)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // The three-argument overload receives the single permission taken from the last path
        // segment; the category's other permissions are not named in the call.
        categoryPermissionService_.revokeForRole(accountRoleID, category, permission);
        return ControllerUtils.noContentResponse();
    }
}
