/*
 * Response model for one item's permissions: its category, name, owner name, owner UUID and
 * granted permission strings. The static factories copy these fields one to one from the
 * service-layer ItemPermission. The list overload applies the single-item factory to each element
 * in input order.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import COM.elrolix.fmeserver.services.permissions.ItemPermission;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

public class ItemPermissionResponse
{
  @ApiModelProperty(value = "Category of the item", required = true)
  public final String category;

  @ApiModelProperty(value = "Name of the item", required = true)
  public final String name;

  @ApiModelProperty(value = "Name of the owner", required = true)
  public final String ownerName;

  @ApiModelProperty(value = "UUID of the owner", required = true)
  public final UUID ownerID;

  @ApiModelProperty(value = "Permissions granted for this item", required = true)
  public final List<String> permissions;

  public ItemPermissionResponse(String category, String name, String ownerName, UUID ownerID, List<String> permissions)
  {
    this.category = category;
    this.name = name;
    this.ownerName = ownerName;
    this.ownerID = ownerID;
    this.permissions = permissions;
  }

  public static ItemPermissionResponse fromService(ItemPermission permission)
  {
    // Argument order must match the constructor; name and ownerName are both Strings, so swapping
    // them would still compile.
    return new ItemPermissionResponse(permission.category, permission.name, permission.ownerName, permission.ownerID, permission.permissions);
  }

  public static List<ItemPermissionResponse> fromService(List<ItemPermission> permissions)
  {
    return permissions.stream().map(ItemPermissionResponse::fromService).collect(Collectors.toList());
  }
}
