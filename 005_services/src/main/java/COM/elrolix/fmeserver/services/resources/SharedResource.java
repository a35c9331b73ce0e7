/*
 * Immutable service-side description of a shared resource connection, built from a
 * SharedResourceJdbc row by toService.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.dataaccess.sharedresources.models.SharedResourceJdbc;

import java.util.Map;
import java.util.UUID;

public class SharedResource {

    public final String name;
    public final UUID ownerID;
    public final String owner;
    /**
     * Not read from the stored row: toService fills it from its isShareable argument, so its value
     * depends on the caller.
     */
    public final boolean sharable;

    public final String displayName;
    public final String description;
    public final boolean migratable;
    public final ResourceType type;
    /**
     * Assigned as given by the constructor, with no copy made.
     */
    public final Map<String, String> properties;
    public final boolean updatable;

    /**
     * The parameter order puts updatable before properties, unlike the field order, and toService
     * passes them in that order.
     */
    public SharedResource(String name, UUID ownerID, String owner, boolean sharable, String displayName, String description, boolean migratable,
                          ResourceType type, boolean updatable,
                          Map<String, String> properties) {
        this.name = name;
        this.ownerID = ownerID;
        this.owner = owner;
        this.sharable = sharable;

        this.displayName = displayName;
        this.description = description;
        this.migratable = migratable;
        this.type = type;
        this.updatable = updatable;
        this.properties = properties;
    }

    /**
     * The stored type string goes through ResourceType.toService, so an unrecognised type throws
     * IllegalArgumentException and no object is built.
     */
    public static SharedResource toService(SharedResourceJdbc jdbc, boolean isShareable) {
        return new SharedResource(jdbc.name, jdbc.ownerID, jdbc.owner, isShareable, jdbc.displayName, jdbc.description,
                jdbc.isMigratable, ResourceType.toService(jdbc.type), jdbc.isUpdatable, jdbc.properties);
    }

}
