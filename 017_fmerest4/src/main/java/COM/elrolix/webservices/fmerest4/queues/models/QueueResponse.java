/*
 * Immutable JSON view of one queue. Its fields are copied one-for-one from a service Queue by
 * fromService and never change afterwards.
 */
package COM.elrolix.webservices.fmerest4.queues.models;

import COM.elrolix.fmeserver.services.queues.Queue;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class QueueResponse {

    @ApiModelProperty(value = "Name of the queue", required = true)
    public final String name;
    @ApiModelProperty(value = "Description of the queue", required = true)
    public final String description;
    @ApiModelProperty(value = "Priority of the queue. Priority must be between 1 to 10, where 1 is the highest priority. Queues with higher priority will submit jobs to run first.", required = true)
    public final int priority;
    /**
     * Serialized as "default" because default is a Java keyword and cannot be used as the field
     * name.
     */
    @ApiModelProperty(value = "Whether the queue is the default queue", required = true)
    @JsonProperty("default")
    public final boolean isDefault;

    public QueueResponse(String name, String description, int priority, boolean isDefault) {
        this.name = name;
        this.description = description;
        this.priority = priority;
        this.isDefault = isDefault;
    }

    /**
     * Copies the four fields directly. A null queue throws a NullPointerException when queue.name
     * is read.
     */
    public static QueueResponse fromService(final Queue queue)
    {
        return new QueueResponse(queue.name, queue.description, queue.priority, queue.isDefault);
    }
}
