/*
 * Serves REST endpoints that read and change the permissions one role holds on security items,
 * each item named by a category and an item name. Every handler first calls authorizeCategory on
 * the "Security" category with an action code, and only then delegates to ItemPermissionService.
 * Reads convert service results with ItemPermissionResponse.fromService. Single-item writes end in
 * an empty response from ControllerUtils.noContentResponse. The bulk PUT runs each item request on
 * its own and collects a per-item success or failure into one multi-status response; it is the
 * only path that catches FMEServerException.
 */
package COM.elrolix.webservices.fmerest4.roles.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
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

@RequestMapping("/roles/{id}/items")
@RestController
@Api(tags = {"permissions"})
@Validated
public class RoleItemPermissionsController {

    // Checks the caller's right for each action before any service call. It is set once in the
    // constructor and never reassigned.
    private final AuthorizationService authorizationService_;
    // Performs every read and write of role item permissions. Handlers pass the role id, category
    // and item straight through to it.
    private final ItemPermissionService itemPermissionService_;

    // Spring can inject both services through this sole constructor.
    public RoleItemPermissionsController(AuthorizationService authorizationService,
                                         ItemPermissionService itemPermissionService) {
        this.authorizationService_ = authorizationService;
        this.itemPermissionService_ = itemPermissionService;
    }

    // Returns one page of the role's item permissions. limit must be 0 to 1000 and defaults to
    // 100; offset must be at least 0 and defaults to 0. Out-of-range values are rejected before
    // the body runs. For example, limit=100 and offset=200 ask the service for the slice starting
    // at the 201st entry, and the page echoes 100 and 200 back beside the total.
    @GetMapping(produces = "application/json")
    @ApiOperation(value = "Retrieve permissions for all security items",
            notes = "Retrieves permissions for all security items for the role",
            response = ItemPermissionPage.class)
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role or category does not exist."),
            @ApiResponse(code = 200, message = "Success. The item permissions for the role is rendered in the response body.")
    })
    public ItemPermissionPage getAllItemPermissions(
            @Min(value = 0,message = "{LimitMinimumZero}")
            @Max(value = 1000,message = "{LimitMaximum}")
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
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @RequestParam(required = false)
            @ApiParam(value = "If specified, only items in this category will be returned.")
                    String category) throws FMEServerException {

        // The return value is ignored, so a denial can only stop the request by throwing here,
        // before either service query runs.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLERESOURCES");
        // When the query parameter is absent, category is null and is passed to the service
        // unchanged.
        List<ItemPermissionResponse> items = ItemPermissionResponse.fromService(itemPermissionService_.getForRole(id, category, limit, offset));
        // The count is a separate query on the same role and category with no limit or offset. It
        // reports the whole matching set, not the size of the page just fetched.
        long totalCount = itemPermissionService_.getTotalCountForRole(id,category);
        // limit and offset are echoed back so a client can request the next page at offset +
        // limit.
        return new ItemPermissionPage(items, totalCount, limit, offset);
    }

    // Bulk replace. @Valid on the list's type argument validates every element before the handler
    // runs. Items are processed in list order with one service call each, and they are
    // independent: a failed item neither stops later items nor undoes earlier ones. An empty list
    // makes no service calls and hands an empty stream to the collector.
    @PutMapping(consumes = "application/json")
    @ApiOperation(value = "Update permissions for security items",
            notes = "Updates permissions for security items for the role. " +
                    "Only the items supplied in the request body will be updated, permissions for all other items not supplied in the request body will not be updated. " +
                    "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, item, or permission does not exist."),
            @ApiResponse(code = 207, message = "The response body contains information about the result of the update operation, " +
                    "indicating success or error status for each item permission update."),
            @ApiResponse(code = 200, message = "Success. The item permissions are updated.")
    })
    public ResponseEntity<Object> replaceItemPermissions(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @RequestBody
                    List<@Valid UpdateItemPermissionRequest> updateItemPermissionRequests) throws FMEServerException {

        // Authorization is checked once for the whole batch, before any item is touched.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");

        // The collector from MultiStatusResponseBuilder turns the stream of per-item statuses into
        // the ResponseEntity, and it decides the HTTP status code.
        return updateItemPermissionRequests.stream()
                .map(itemRequest -> replaceItemPermission(id, itemRequest))
                .collect(MultiStatusResponseBuilder.toMultiStatusResponse());
    }

    // Turns one item's outcome into a status object. Catching FMEServerException here is what
    // stops one bad item from aborting the stream. Example: with three requests where the second
    // names an unknown item, the first and third succeed, the second yields a
    // FailedOperationStatus, and all three are reported. Other exception types are not caught and
    // end the whole request.
    private AbstractOperationStatus replaceItemPermission(UUID id, UpdateItemPermissionRequest itemRequest) {
        try {
            // This is the same call the single-item PUT makes, so bulk and single replace behave
            // alike for each item.
            itemPermissionService_.replaceForRole(id, itemRequest.category, itemRequest.name, itemRequest.permissions);
            // The success status is labelled with the item name and echoes the request.
            return new SuccessOperationStatus(itemRequest.name, itemRequest);
        } catch (FMEServerException e) {
            // Only the item name labels the status. Two requests for the same name in different
            // categories therefore produce statuses with the same label.
            return new FailedOperationStatus(itemRequest.name, e);
        }
    }

    // Uses the three-argument getForRole overload, not the paged one. It is guarded by
    // SEC_GET_APPRESOURCE, not the list's SEC_GET_ACCESSIBLERESOURCES, so a caller may be allowed
    // one of these reads and not the other.
    @GetMapping(value = "/{category}/{item}", produces = "application/json")
    @ApiOperation(value = "Retrieve permissions for a security item",
            notes = "Retrieves permissions for a security item for the role")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, or item does not exist."),
            @ApiResponse(code = 200, message = "Success. The item permissions for the role is rendered in the response body.")
    })
    public ItemPermissionResponse getSingleItemPermissions(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @PathVariable
            @ApiParam(value = "Security category")
                    String category,
            @PathVariable
            @ApiParam(value = "Security item")
                    String item) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_GET_APPRESOURCE");
        return ItemPermissionResponse.fromService(itemPermissionService_.getForRole(id, category, item));
    }

    // Shares its path with the PUT below but calls grantForRole instead of replaceForRole. The
    // body is a plain list of permission names, and no bean validation is applied to it.
    @PostMapping(value = "/{category}/{item}/permissions", consumes = "application/json")
    @ApiOperation(value = "Grant permissions for a security item",
            notes = "Grants permissions for a security item for the role. " +
                    "Existing permissions are not removed. " +
                    "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are granted.")
    })
    public ResponseEntity<Object> grantSingleItemPermissions(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @PathVariable
            @ApiParam(value = "Security category")
                    String category,
            @PathVariable
            @ApiParam(value = "Security item")
                    String item,
            @RequestBody
                    List<String> permissions) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        itemPermissionService_.grantForRole(id, category, item, permissions);
        // The empty 204 is reached only if the service call returned without throwing.
        return ControllerUtils.noContentResponse();
    }

    // SEC_UPDATE_APPRESOURCE guards every write here, including grant, replace, both revokes and
    // the bulk update.
    @PutMapping(value = "/{category}/{item}/permissions", consumes = "application/json")
    @ApiOperation(value = "Update permissions for a security item",
            notes = "Updates permissions for a security item for the role. " +
                    "Use method GET /permissions/metadata/items to retrieve the item permissions available on FME Server.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are updated.")
    })
    public ResponseEntity<Object> replaceSingleItemPermissions(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @PathVariable
            @ApiParam(value = "Security category")
                    String category,
            @PathVariable
            @ApiParam(value = "Security item")
                    String item,
            @RequestBody
                    List<String> permissions) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        itemPermissionService_.replaceForRole(id, category, item, permissions);
        return ControllerUtils.noContentResponse();
    }

    // Takes no body and uses the three-argument revokeForRole, which names no permission.
    @DeleteMapping("/{category}/{item}/permissions")
    @ApiOperation(value = "Revoke permissions for a security item",
            notes = "Revokes permissions for a security item for the role.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, or item does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permissions are revoked.")
    })
    public ResponseEntity<Object> revokeSingleItemPermissions(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @PathVariable
            @ApiParam(value = "Security category")
                    String category,
            @PathVariable
            @ApiParam(value = "Security item")
                    String item) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        itemPermissionService_.revokeForRole(id, category, item);
        return ControllerUtils.noContentResponse();
    }

    // The single permission name comes from the last path segment and goes to the four-argument
    // revokeForRole overload. It needs the same authorization as revoking all of an item's
    // permissions.
    @DeleteMapping("/{category}/{item}/permissions/{permission}")
    @ApiOperation(value = "Revoke one permission for a security item",
            notes = "Revokes one permission for a security item for the role.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The role, category, item, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The item permission is revoked.")
    })
    public ResponseEntity<Object> revokeSingleItemPermission(
            @PathVariable
            @ApiParam(value = "UUID (unique identifier) of the role")
                    UUID id,
            @PathVariable
            @ApiParam(value = "Security category")
                    String category,
            @PathVariable
            @ApiParam(value = "Security item")
                    String item,
            @PathVariable
            @ApiParam(value = "Security permission")
                    String permission) throws FMEServerException {

        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESOURCE");
        itemPermissionService_.revokeForRole(id, category, item, permission);
        return ControllerUtils.noContentResponse();
    }
}
