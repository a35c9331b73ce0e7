/*
 * Takes a read-only snapshot of a server category's name, display name and assigned permission
 * names for marshaling. The values are copied at construction, so later changes to the server
 * object are not reflected.
 */
package COM.elrolix.webservices.fmerest.v3.resources.security.beans;

import COM.elrolix.fmeserver.api.management.security.IFMECategory;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collection;

@Marshal(name = "category")
public class CategoryLite {

  private String name;

  private String displayName;

  /**
   * Filled once in the constructor. The getter returns this list itself, so callers can change it.
   */
  private Collection<String> permissions = new ArrayList<String>();

  private CategoryLite(IFMECategory original) {
    name = original.getName();
    displayName = original.getDisplayName();
    permissions.addAll(original.getAssignedPermissions());
  }

  /**
   * The constructor dereferences its argument, so a null category is turned into a null result
   * here.
   */
  public static CategoryLite create(IFMECategory original) {
    return original == null ? null : new CategoryLite(original);
  }

  @ApiModelProperty(value = "Unique name of the category", required = true)
  public String getName() {
    return name;
  }

  @ApiModelProperty(value = "Friendly name of the category", required = true)
  public String getDisplayName() {
    return displayName;
  }

  @ApiModelProperty(value = "The set of permissions assigned to the category", required = true)
  public Collection<String> getPermissions() {
    return permissions;
  }
}
