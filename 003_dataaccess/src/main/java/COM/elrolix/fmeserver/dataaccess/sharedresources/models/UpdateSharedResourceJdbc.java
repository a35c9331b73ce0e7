/*
 * Carries the new values for a shared resource update; it has no id or owner, and its properties
 * map comes in through the constructor.
 */
package COM.elrolix.fmeserver.dataaccess.sharedresources.models;

import java.util.Map;

public class UpdateSharedResourceJdbc {
  public final String name;

  public final String displayName;

  public final String description;

  public final boolean isMigratable;

  public final String type;

  public final Map<String, String> properties;

  public final boolean isUpdatable;

  public UpdateSharedResourceJdbc(
      String type,
      String name,
      String displayName,
      String description,
      boolean isMigratable,
      boolean isUpdatable,
      Map<String, String> properties) {
    this.type = type;
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.isMigratable = isMigratable;
    this.isUpdatable = isUpdatable;
    // The caller's map is stored as given, so later changes to it show here.
    this.properties = properties;
  }
}
