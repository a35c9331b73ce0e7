/*
 * Exposes REST endpoints that read and change one account's permissions on individual security
 * items, each item addressed by a category and an item name under /accounts/{id}/items. Every
 * handler checks the caller's Security permission through AuthorizationService, resolves the
 * account UUID to a role UUID with AccountService, and only then calls ItemPermissionService with
 * that role ID. The list endpoint pages its results and adds a total count from a second service
 * call. The bulk PUT reports per-item outcomes as a multi-status response, and the single-item
 * writes return an empty no-content response. No state is kept beyond the three
 * constructor-supplied services.
 */
package COM.elrolix.webservices.fmerest4.accounts.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.accounts.AccountService;
import COM.elrolix.fmeserver.services.permissions.ItemPermissionService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.models.AbstractOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.FailedOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.ItemPermissionPage;
import COM.elrolix.webservices.fmerest4.common.models.ItemPermissionResponse;
import COM.elrolix.webservices.fmerest4.common.models.MultiStatusResponseBuilder;
import COM.elrolix.webservices.fmerest4.common.models.SuccessOperationStatus;
import COM.elrolix.webservices.fmerest4.common.models.UpdateItemPermissionRequest;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/accounts/{id}/items")
@Api(tags = "permissions")
@Validated
public class AccountItemPermissionsController
{
    private final AuthorizationService authorizationService_;

    private final AccountService accountService_;

    private final ItemPermissionService itemPermissionService_;

    /**
     * Services come in through the constructor and are held in final fields; handlers share them
     * and store nothing per request.
     */
    public AccountItemPermissionsController(
        final AuthorizationService authorizationService,
        final AccountService accountService,
        final ItemPermissionService itemPermissionService)
    {
        authorizationService_ = authorizationService;
        accountService_ = accountService;
        itemPermissionService_ = itemPermissionService;
    }

    /**
     * Limit must be 0 to 1000 and defaults to 100, and offset must be at least 0 and defaults to
     * 0. An absent category query parameter arrives as null and is passed on as null to both
     * service calls.
     */
    @ApiOperation(value = "Retrieve permissions for all security items",
                  notes = "Retrieves permissions for all security items for the user account",
                  response = ItemPermissionPage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account or category does not exist."),
            @ApiResponse(code = 200, message = "Success. The item permissions for the account is rendered in the response body.")
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public ItemPermissionPage getAllItemPermissions(
        @ApiParam(value = "Specifies the maximum number of results to return, " +
                          "which is useful for iterative results paging.  " +
                          "If specified, 'offset' must also be specified.")
        @Min(value = 0, message = "{LimitMinimumZero}")
        @Max(value = 1000, message = "{LimitMaximum}")
        @RequestParam(defaultValue = "100")
        final long limit,
        @ApiParam(value = "Specifies the offset to start the result, " +
                          "which is useful for iterative results paging. " +
                          "An offset of 0 will return results starting from the first entry.  " +
                          "If specified, 'limit' must also be specified.")
        @Min(value = 0, message = "{OffsetMinimum}")
        @RequestParam(defaultValue = "0")
        final long offset,
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "If specified, only items in this category will be returned.")
        @RequestParam(required = false)
        final String category)
        throws FMEServerException
    {
        // The list read uses its own permission code, distinct from the one the single-item read
        // below checks; either check runs before the role lookup.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLERESOURCES");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // limit and offset go straight to getForRole, so paging is applied in the service rather
        // than here; fromService maps the returned entries to response models.
        final List<ItemPermissionResponse> items =
                ItemPermissionResponse.fromService(itemPermissionService_.getForRole(accountRoleID, category, limit, offset));
        // The count call gets the role and the category filter but not limit or offset, so it
        // measures the whole filtered set. For example, with limit=100 and offset=200 the items
        // hold the page requested from offset 200, while totalCount is the full number for the
        // role, letting a client tell whether more pages follow. The two calls are separate, and
        // nothing here ties them to one consistent snapshot.
        final long totalCount = itemPermissionService_.getTotalCountForRole(accountRoleID, category);
        // The page echoes the limit and offset actually used, including the defaults when the
        // client sent none.
        return new ItemPermissionPage(items, totalCount, limit, offset);
    }

    @ApiOperation(value = "Update permissions for security items",
                  notes = "Updates permissions for security items for the user account. " +
                          "Only the items supplied in the request body will be updated, " +
                          "permissions for all other items not supplied in the request body will not be updated. " +
                          "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, item, or permission does not exist."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the update operation, " +
                         "indicating success or error status for each item permission update."),
            @ApiResponse(code = 200, message = "Success. The item permissions are updated.")
    })
    @PutMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceItemPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @RequestBody final List<@Valid UpdateItemPermissionRequest> updateItemPermissionRequests)
        throws FMEServerException
    {
        // Checked once for the whole batch with the same update code as the single-item write
        // endpoints.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        // The role is resolved before the stream starts, so an unknown account or a failed lookup
        // fails the whole request with FMEServerException instead of yielding per-item statuses.
        final UUID accountRoleID = accountService_.getAccountRoleID(id);

        // Each entry is applied in list order and mapped to its own success or failed status,
        // which the collector gathers into the response. One failed entry does not stop the rest,
        // and entries already applied are not undone here. An empty list sends no statuses to the
        // collector, and an item listed twice is replaced twice, with the later entry running
        // last.
        return updateItemPermissionRequests.stream()
            .map(itemRequest -> replaceItemPermission(accountRoleID, itemRequest))
            .collect(MultiStatusResponseBuilder.toMultiStatusResponse())
        ;
    }

    /**
     * Applies one entry of the bulk update, keeping its errors local so they become a status for
     * that entry instead of ending the request.
     */
    private AbstractOperationStatus replaceItemPermission(
        final UUID accountRoleID,
        final UpdateItemPermissionRequest itemRequest)
    {
        try
        {
            // Unlike the category variant, each entry names its own category as well as the item,
            // so one batch can touch items in several categories.
            itemPermissionService_.replaceForRole(accountRoleID, itemRequest.category, itemRequest.name, itemRequest.permissions);
            // The status is keyed by the item name only, not the category, so two entries for the
            // same item name in different categories are reported under the same name.
            return new SuccessOperationStatus(itemRequest.name, itemRequest);
        }
        catch(final FMEServerException e)
        {
            // Only FMEServerException is turned into a failed status; any other exception escapes
            // the stream and stops the rest of the batch.
            return new FailedOperationStatus(itemRequest.name, e);
        }
    }

    @ApiOperation(value = "Retrieve permissions for a security item",
                  notes = "Retrieves permissions for a security item for the user account")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or item does not exist."),
            @ApiResponse(code = 200, message = "Success. The item permissions for the account is rendered in the response body.")
    })
    @GetMapping(value = "/{category}/{item}",
                produces = MediaType.APPLICATION_JSON_VALUE)
    public ItemPermissionResponse getSingleItemPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security item")
        @PathVariable final String item)
        throws FMEServerException
    {
        // Reading one item checks a different permission code from the list endpoint above, so a
        // caller may be allowed one of these reads but not the other.
        authorizationService_.authorizeCategory("Security", "SEC_GET_APPRESOURCE");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // Returns a single response model for the item named by the two path segments; a missing
        // category or item is left to getForRole to report.
        return ItemPermissionResponse.fromService(
                itemPermissionService_.getForRole(accountRoleID, category, item));
    }

    @ApiOperation(value = "Grant permissions for a security item",
                  notes = "Grants permissions for a security item for the user account. " +
                          "Existing permissions are not removed. " +
                          "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are granted.")
    })
    @PostMapping(value = "/{category}/{item}/permissions",
                 consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> grantSingleItemPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security item")
        @PathVariable final String item,
        @RequestBody final List<String> permissions)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // grantForRole receives the body list unchanged; this handler differs from the PUT below
        // only in calling grant rather than replace.
        itemPermissionService_.grantForRole(accountRoleID, category, item, permissions);
        // Reached only when the service returned normally; the no-content response carries no
        // body.
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Update permissions for a security item",
                  notes = "Updates permissions for a security item for the user account. " +
                          "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are updated.")
    })
    @PutMapping(value = "/{category}/{item}/permissions",
                consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceSingleItemPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security item")
        @PathVariable final String item,
        @RequestBody final List<String> permissions)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // Only the named item is passed to replaceForRole; other items in the same category are
        // not part of the call.
        itemPermissionService_.replaceForRole(accountRoleID, category, item, permissions);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke permissions for a security item",
                  notes = "Revokes permissions for a security item for the user account.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, or item does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are revoked.")
    })
    @DeleteMapping("/{category}/{item}/permissions")
    public ResponseEntity<Object> revokeSingleItemPermissions(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security item")
        @PathVariable final String item)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // This three-argument overload names no permission, unlike the handler below, which passes
        // the one permission from its path.
        itemPermissionService_.revokeForRole(accountRoleID, category, item);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke one permission for a security item",
                  notes = "Revokes one permission for a security item for the user account.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The account, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permission is revoked.")
    })
    @DeleteMapping("/{category}/{item}/permissions/{permission}")
    public ResponseEntity<Object> revokeSingleItemPermission(
        @ApiParam(value = "UUID (unique identifier) of the account")
        @PathVariable final UUID id,
        @ApiParam(value = "Security category")
        @PathVariable final String category,
        @ApiParam(value = "Security item")
        @PathVariable final String item,
        @ApiParam(value = "Security permission")
        @PathVariable final String permission)
        throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        final UUID accountRoleID = accountService_.getAccountRoleID(id);
        // The four-argument overload receives the permission from the last path segment; the
        // item's other permissions are not named in the call.
        itemPermissionService_.revokeForRole(accountRoleID, category, item, permission);
        return ControllerUtils.noContentResponse();
    }
}
