/*
 * Builds the record that an update or a connection test works with by laying an incoming partial
 * resource over a stored one, field by field, with supplied values taking priority.
 */
package COM.elrolix.fmeserver.services.resources;

import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class SharedResourceUtils {
    /**
     * Merges a <tt>UpdateSharedResource</tt> with a <tt>SharedResource</tt> giving priority
     * to the <tt>UpdateSharedResource</tt>.
     */
    public static UpdateSharedResource mergeInputResourceIntoOriginal(UpdateSharedResource inputResource, SharedResource origResource) {
        ResourceType type;
        if (inputResource.type != null)
            type = inputResource.type;
        else
            type = origResource.type;

        String displayName;
        // Null, empty or whitespace-only text counts as absent, so a display name or description
        // cannot be cleared through this merge.
        if (StringUtils.hasText(inputResource.displayName))
            displayName = inputResource.displayName;
        else
            displayName = origResource.displayName;

        String description;
        if (StringUtils.hasText(inputResource.description))
            description = inputResource.description;
        else
            description = origResource.description;

        // A type change keeps only the supplied properties; passing the same type as the stored
        // one counts as no change. Example: stored FILE {A:1,B:2} with input AWS_S3 {C:4} gives
        // {C:4}, while input with a null type and {B:3} gives {A:1,B:3}.
        boolean resourceTypeChanged = inputResource.type != null && inputResource.type != origResource.type;
        Map<String, String> properties;
        if (resourceTypeChanged) {
            // Only save supplied properties when resource type is changed.
            properties = inputResource.properties;
        } else {
            // Add original properties then add supplied properties would override any conflicting properties.
            properties = new HashMap<>();
            properties.putAll(origResource.properties);
            properties.putAll(inputResource.properties);
        }
        // The name always comes from the input, never from the stored resource.
        return new UpdateSharedResource(inputResource.name, displayName, description, type, properties);
    }
}
