/*
 * Mutable request body for changing one item's permissions. Only permissions has a NotNull
 * constraint; category and name are marked required in the API model but are not validated here.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

public class UpdateItemPermissionRequest
{
  @ApiModelProperty(value = "Category of the item", required = true)
  public String category;

  @ApiModelProperty(value = "Name of the item", required = true)
  public String name;

  @ApiModelProperty(value = "Permissions granted for this item", required = true)
  @NotNull(message = "{SecurityPermissionsNotNull}")
  public List<String> permissions;
}
