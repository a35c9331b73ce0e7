/*
 * Holds a queue to create: its name, description and priority.
 */
package COM.elrolix.fmeserver.services.queues;

/**
 * A queue (job router tag) to create.
 */
public class NewQueue {
    public final String name;
    public final String description;
    /**
     * A primitive int, so a priority is always given, unlike the optional priority of a new job.
     */
    public final int priority;

    public NewQueue(String name, String description, int priority) {
        this.name = name;
        this.description = description;
        this.priority = priority;
    }
}
