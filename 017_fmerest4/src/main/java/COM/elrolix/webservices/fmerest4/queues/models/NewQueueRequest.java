/*
 * Holds the JSON body for creating a queue. Bean validation checks it before toService hands the
 * fields unchanged to the service's NewQueue.
 */
package COM.elrolix.webservices.fmerest4.queues.models;

import COM.elrolix.fmeserver.services.queues.NewQueue;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewQueueRequest {

    @ApiModelProperty(
            value = "Name of the queue",
            required = true
    )
    @NotBlank(message = "{QueueNameNotBlank}")
    public String name;
    /**
     * Optional, so an omitted description reaches NewQueue as null.
     */
    @ApiModelProperty(
            value = "Description of the queue"
    )
    public String description;
    @ApiModelProperty(
            value = "Priority of the queue. Priority must be between 1 to 10, where 1 is the highest priority. Queues with higher priority will submit jobs to run first.",
            required = true
    )
    @NotNull(message = "{QueuePriorityNotNull}")
    @Min(value = 1, message = "{QueuePriorityMinimum}")
    @Max(value = 10, message = "{QueuePriorityMaximum}")
    public Integer priority;

    /**
     * Does no checks of its own, so it relies on validation having run before it is called.
     */
    public NewQueue toService() {
        return new NewQueue(name, description, priority);
    }
}
