/*
 * Holds one shared resource as read from the database: identity, naming, ownership and flag fields
 * are fixed by the constructor, while the properties map starts empty and is filled afterward.
 */
package COM.elrolix.fmeserver.dataaccess.sharedresources.models;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SharedResourceJdbc {

  public final long id;

  public final String name;

  public final UUID ownerID;

  public final String owner;

  public final String displayName;

  public final String description;

  public final boolean isMigratable;

  public final String type;

  /**
   * This map is not a constructor argument, and final fixes only the reference, so callers add
   * entries after construction.
   */
  public final Map<String, String> properties = new HashMap<>();

  public final boolean isUpdatable;

  public SharedResourceJdbc(
      long id,
      String type,
      String name,
      String displayName,
      String description,
      boolean isMigratable,
      boolean isUpdatable,
      UUID ownerID,
      String owner) {
    this.id = id;
    this.type = type;
    this.name = name;
    this.displayName = displayName;
    this.description = description;
    this.isMigratable = isMigratable;
    this.isUpdatable = isUpdatable;
    this.ownerID = ownerID;
    this.owner = owner;
  }
}
