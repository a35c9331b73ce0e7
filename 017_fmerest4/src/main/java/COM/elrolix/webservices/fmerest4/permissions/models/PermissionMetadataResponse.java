/*
 * Pairs a category name with its permission names for the permission metadata endpoints. The
 * single-item fromService copies both fields, and the list overload applies it to each element.
 */
package COM.elrolix.webservices.fmerest4.permissions.models;

import COM.elrolix.fmeserver.services.permissions.CategoryPermission;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

public class PermissionMetadataResponse {
  @ApiModelProperty(value = "Name of the security category", required = true)
  public final String category;

  @ApiModelProperty(value = "Available permissions", required = true)
  public final List<String> permissions;

  public PermissionMetadataResponse(String category, List<String> permissions) {
    this.category   = category;
    this.permissions = permissions;
  }

  public static PermissionMetadataResponse fromService(CategoryPermission permission) {
    // The permissions list is shared with the service object rather than copied.
    return new PermissionMetadataResponse(permission.category, permission.permissions);
  }

  /**
   * The output keeps the input order and has the same size; an empty input gives an empty list.
   */
  public static List<PermissionMetadataResponse> fromService(List<CategoryPermission> permissions) {
    return permissions.stream().map(PermissionMetadataResponse::fromService).collect(Collectors.toList());
  }

}
