/*
 * Serves two read-only GET endpoints under /permissions that list the permission metadata a server
 * offers. One is for security categories and the other is for items. Both handlers check the same
 * Security permission before asking their own service for its available entries. Each result list
 * is then converted element by element into PermissionMetadataResponse models, which pair a
 * category name with its permission strings. The controller keeps no state of its own beyond the
 * three services injected through its constructor.
 */
package COM.elrolix.webservices.fmerest4.permissions.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.permissions.CategoryPermissionService;
import COM.elrolix.fmeserver.services.permissions.ItemPermissionService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.permissions.models.PermissionMetadataResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/permissions")
@Api(tags = "permissions")
@Validated
public class PermissionsController {
  private final AuthorizationService authorizationService_;
  private final CategoryPermissionService categoryPermissionService_;
  private final ItemPermissionService itemPermissionService_;

  public PermissionsController(AuthorizationService authorizationService, CategoryPermissionService categoryPermissionService, ItemPermissionService itemPermissionService) {
    authorizationService_ = authorizationService;
    categoryPermissionService_ = categoryPermissionService;
    itemPermissionService_ = itemPermissionService;
  }

  @ApiOperation(value = "Retrieve available category permissions", notes = "Retrieves available category permissions")
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Success. The category permissions is rendered in the response body.") })
  @GetMapping(value = "/metadata/categories", produces = "application/json")
  public List<PermissionMetadataResponse> getAvailableCategoryPermissions() throws FMEServerException {

    // The permission check runs before the service call, so nothing is read for a caller who fails
    // it.
    authorizationService_.authorizeCategory("Security", "SEC_GET_PERMISSIONS");
    // getAvailable returns a List of CategoryPermission, which picks the list overload of
    // fromService.
    return PermissionMetadataResponse.fromService(categoryPermissionService_.getAvailable());

  }

  @ApiOperation(value = "Retrieve available item permissions", notes = "Retrieves available item permissions")
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Success. The item permissions is rendered in the response body.") })
  @GetMapping(value = "/metadata/items", produces = "application/json")
  public List<PermissionMetadataResponse> getSystemItemPermissions() throws FMEServerException {

    // This is the same permission as the category endpoint, so a caller who may read one list may
    // read both.
    authorizationService_.authorizeCategory("Security", "SEC_GET_PERMISSIONS");
    // Item permissions come back as the same CategoryPermission type, so they share the same
    // response model.
    return PermissionMetadataResponse.fromService(itemPermissionService_.getAvailable());

  }

}
