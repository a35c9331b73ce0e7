/*
 * Immutable service-side view of a job-routing tag. toService copies each column of a TagJdbc row
 * and maps its stored type through QueueType.toService, which throws IllegalArgumentException for
 * a type it does not map.
 */
package COM.elrolix.fmeserver.services.queues;

import COM.elrolix.fmeserver.dataaccess.tags.models.TagJdbc;

public class Queue {

    public final String name;
    public final String description;
    public final int priority;
    public final boolean isDefault;
    public final QueueType type;

    public Queue(String name, String description, int priority, boolean isDefault, QueueType type) {
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.isDefault = isDefault;
        this.type = type;
    }

    public static Queue toService(TagJdbc jdbc) {
        return new Queue(jdbc.name, jdbc.description, jdbc.priority, jdbc.isDefault, QueueType.toService(jdbc.type));
    }


}
