/*
 * Response model that pairs a security category name with its granted permission strings. It is
 * built from the service-layer CategoryPermission by copying that object's category and
 * permissions fields. The list overload passes each service object through the single-item
 * factory.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import COM.elrolix.fmeserver.services.permissions.CategoryPermission;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

public class CategoryPermissionResponse
{
  @ApiModelProperty(value = "Name of the security category", required = true)
  public final String name;

  @ApiModelProperty(value = "Permissions granted for this category", required = true)
  public final List<String> permissions;

  public CategoryPermissionResponse(String name, List<String> permissions)
  {
    this.name = name;
    this.permissions = permissions;
  }

  public static CategoryPermissionResponse fromService(CategoryPermission permission)
  {
    return new CategoryPermissionResponse(permission.category, permission.permissions);
  }

  public static List<CategoryPermissionResponse> fromService(List<CategoryPermission> permissions)
  {
    // Keeps input order; an empty input list gives an empty result list.
    return permissions.stream().map(CategoryPermissionResponse::fromService).collect(Collectors.toList());
  }
}
