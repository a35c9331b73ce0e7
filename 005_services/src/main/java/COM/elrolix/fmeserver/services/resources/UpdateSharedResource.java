/*
 * Carries the caller-supplied fields for creating, updating or testing a shared resource, and
 * converts them into the DAO's row model.
 */
package COM.elrolix.fmeserver.services.resources;

import COM.elrolix.fmeserver.dataaccess.sharedresources.models.UpdateSharedResourceJdbc;

import java.util.Map;

/**
 * The model used for updating a SharedResource.
 */
public class UpdateSharedResource {

    public final String name;
    public final String displayName;
    public final String description;
    public final ResourceType type;
    public final Map<String, String> properties;

    public UpdateSharedResource(String name,
                               String displayName,
                               String description,
                               ResourceType type,
                               Map<String, String> properties) {
        this.name = name;
        this.displayName = displayName;
        this.description = description;
        this.type = type;
        // The map is kept as the same reference, so the service's in-place encryption also changes
        // the caller's map.
        this.properties = properties;
    }

    public UpdateSharedResourceJdbc fromService(boolean isMigratable, boolean isUpdatable) {
        // The two flags come from the caller rather than being held here; both service writes pass
        // false for migratable and true for updatable.
        return new UpdateSharedResourceJdbc(ResourceType.fromService(type), name, displayName, description, isMigratable, isUpdatable, properties);
    }
}
