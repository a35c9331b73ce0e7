/*
 * Fields a standard-queue update may change; the queue name is passed separately.
 */
package COM.elrolix.fmeserver.services.queues;

public class UpdateQueue {

    public final String  description;
    public final int priority;

    public UpdateQueue(String description, int priority) {
        this.description = description;
        this.priority = priority;
    }

}
