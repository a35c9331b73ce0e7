/*
 * Mutable request body for changing one category's permissions. Only permissions has a NotNull
 * constraint; name is marked required in the API model but is not validated here.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

public class UpdateCategoryPermissionRequest
{
  @ApiModelProperty(value = "Name of the security category", required = true)
  public String name;

  @ApiModelProperty(value = "Permissions granted for this category", required = true)
  @NotNull(message = "{SecurityPermissionsNotNull}")
  public List<String> permissions;
}
