/*
 * REST handlers under /roles/{id}/categories for reading, granting, replacing and revoking a
 * role's permissions in security categories. Each handler first calls AuthorizationService with a
 * Security permission, SEC_GET_ACCESSIBLECATEGORIES for reads and SEC_UPDATE_APPRESCATEGORY for
 * writes, then hands the role UUID and category to CategoryPermissionService. Single-category
 * writes return an empty response from ControllerUtils and let any FMEServerException leave the
 * handler. The bulk PUT instead turns each category's outcome into a success or failure status
 * through replaceCategoryPermission and collects them into one multi-status response, so a failing
 * category does not stop the others.
 */
package COM.elrolix.webservices.fmerest4.roles.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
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

/**
 * Controller for managing a role's category permissions. All response data is represented as JSON, and operates
 * solely on role UUIDs.
 */
@RestController
@RequestMapping(path = "/roles/{id}/categories")
@Api(tags = "permissions")
@Validated
public class RoleCategoryPermissionsController {
    /**
     * Set once by the constructor and final, so every request shares the same two services and the
     * controller holds no mutable state.
     */
    private final AuthorizationService authorizationService_;
    private final CategoryPermissionService categoryPermissionService_;

    public RoleCategoryPermissionsController(AuthorizationService authorizationService,
                                             CategoryPermissionService categoryPermissionService) {
        authorizationService_ = authorizationService;
        categoryPermissionService_ = categoryPermissionService;
    }

    @ApiOperation(value = "Retrieve permissions for all security categories", notes = "Retrieves permissions for all security categories for the role",
            response = CategoryPermissionResponse.class, responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The role does not exist."),
        @ApiResponse(code = 200, message = "Success. The category permissions for the role is rendered in the response body.")
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public List<CategoryPermissionResponse> getAllCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id
    ) throws FMEServerException {
        // Authorization is checked before the role is looked up, so it applies even when the role
        // does not exist.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLECATEGORIES");
        // The list result of getForRole(id) goes to the list form of
        // CategoryPermissionResponse.fromService; the single-category GET below uses the
        // single-item form.
        return CategoryPermissionResponse.fromService(categoryPermissionService_.getForRole(id));
    }

    @ApiOperation(value = "Update permissions for security categories",
            notes = "Updates permissions for security categories for the role. Only the categories supplied in the request body will be updated, permissions for all other categories not supplied in the request body will not be updated. Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.", response = AbstractOperationStatus.class,
            responseContainer = "List")
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The role, category, or permission does not exist."),
        @ApiResponse(code = 207, message = "The response body contains information about the result of the update operation, indicating success or error status for each category permissions update."),
        @ApiResponse(code = 200, message = "Success. The category permissions are updated.")

    })
    @PutMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @RequestBody List<@Valid UpdateCategoryPermissionRequest> updateCategoryPermissionRequests
            ) throws FMEServerException {
        // @Valid on the element type, enforced by the class-level @Validated, checks every request
        // before this body runs, so one invalid element rejects the whole call before any category
        // is changed. The authorization check is likewise made once for the batch, not per
        // category.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        // Requests are applied one at a time in list order, and a failure does not stop later ones
        // because replaceCategoryPermission catches it. For example, three requests whose second
        // throws in the service give success, failure, success statuses, and the collector builds
        // the response from all three.
        return updateCategoryPermissionRequests.stream()
                .map((categoryRequest) -> replaceCategoryPermission(id, categoryRequest))
                .collect(MultiStatusResponseBuilder.toMultiStatusResponse());
    }

    /**
     * Turns one category update into a status object instead of an exception, so the stream in
     * replaceCategoryPermissions can keep going.
     */
    private AbstractOperationStatus replaceCategoryPermission(UUID id, UpdateCategoryPermissionRequest categoryRequest) {
        try {
            // The same service call as the single-category PUT, with the category name read from
            // the request body instead of the path.
            categoryPermissionService_.replaceForRole(id, categoryRequest.name,
                    categoryRequest.permissions);
            // The success status is keyed by the category name and carries the request itself as
            // its payload.
            return new SuccessOperationStatus(categoryRequest.name, categoryRequest);
        } catch (FMEServerException e) {
            // Only FMEServerException becomes a failure status; any other exception still escapes
            // and ends the whole batch, discarding statuses already gathered.
            return new FailedOperationStatus(categoryRequest.name, e);
        }
    }

    @ApiOperation(value = "Retrieve permissions for a security category", notes = "Retrieves permissions for a security category for the role",
            response = CategoryPermissionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The role or category does not exist."),
            @ApiResponse(code = 200, message = "Success. The category permissions for the role is rendered in the response body.")
    })
    @GetMapping(path = "/{category}", produces = MediaType.APPLICATION_JSON_VALUE)
    public CategoryPermissionResponse getSingleCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam("Security category")
                @PathVariable String category
    ) throws FMEServerException {
        // Same read permission as the full listing; only the service overload taking a category
        // name differs.
        authorizationService_.authorizeCategory("Security", "SEC_GET_ACCESSIBLECATEGORIES");
        return CategoryPermissionResponse.fromService(categoryPermissionService_.getForRole(id, category));
    }

    @ApiOperation(value = "Grant permissions for a security category", notes = "Grants permissions for a security category for the role. Existing permissions are not removed. Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The role, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are granted.")
    })
    @PostMapping(path = "/{category}/permissions", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> grantSingleCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam("Security category")
            @PathVariable String category,
            @RequestBody List<String> permissions
    ) throws FMEServerException {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        // grantForRole and replaceForRole take the same arguments, so the HTTP method alone
        // chooses between adding to and replacing the category's permissions.
        categoryPermissionService_.grantForRole(id, category, permissions);
        // Reached only after the service returns normally; its failures surface as exceptions, not
        // as a status body.
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Update permissions for a security category",
            notes = "Updates/replaces permissions for a security category for the role. Use method GET /permissions/metadata/categories to retrieve the category permissions available on FME Server.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The role, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are updated.")
    })
    @PutMapping(path = "/{category}/permissions", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceSingleCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam("Security category")
            @PathVariable String category,
            @RequestBody List<String> permissions
            ) throws FMEServerException {
        // Uses the same update permission as the grant; the list of names is passed through
        // without any check in the controller.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        categoryPermissionService_.replaceForRole(id, category, permissions);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke permissions for a security category", notes = "Revokes permissions for a security category for the role.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The role or category does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permissions are revoked.")
    })
    @DeleteMapping(path = "/{category}/permissions")
    public ResponseEntity<Object> revokeSingleCategoryPermissions(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam("Security category")
            @PathVariable String category
            ) throws FMEServerException {
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        // The two-argument revokeForRole acts on the whole category, as no permission is named in
        // the path; the handler below passes a third argument for one permission.
        categoryPermissionService_.revokeForRole(id, category);
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(value = "Revoke one permission for a security category", notes = "Revokes one permission for a security category for the role.")
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "The role, category, or permission does not exist."),
            @ApiResponse(code = 204, message = "Success. The category permission is revoked.")
    })
    @DeleteMapping(path = "/{category}/permissions/{permission}")
    public ResponseEntity<Object> revokeSingleCategoryPermission(
            @ApiParam("UUID (unique identifier) of the role")
            @PathVariable UUID id,
            @ApiParam("Security category")
                @PathVariable String category,
            @ApiParam("Security permission")
                @PathVariable String permission
    ) throws FMEServerException {
        // Needs the same update permission as the other writes, even though it removes only one
        // entry.
        authorizationService_.authorizeCategory("Security", "SEC_UPDATE_APPRESCATEGORY");
        // Category and permission both come from path segments, and the service receives them as
        // given.
        categoryPermissionService_.revokeForRole(id, category, permission);
        return ControllerUtils.noContentResponse();
    }

}
