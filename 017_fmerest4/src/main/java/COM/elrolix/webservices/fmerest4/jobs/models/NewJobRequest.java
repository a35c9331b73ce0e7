/*
 * Binds and validates the body of a request to submit a job, then turns it into the service's
 * NewJobRequest through toService. The repository and workspace are required and non-blank; every
 * other field may be omitted and stays null.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewJobRequest {
    /**
     * The message is a key into the validation messages, resolved when repository is null, empty
     * or whitespace.
     */
    @NotBlank(message = "{RepositoryNotNull}")
    @ApiModelProperty(value = "The repository of the workspace to run", required = true)
    public String repository;

    @NotBlank(message = "{WorkspaceNotNull}")
    @ApiModelProperty(value = "The workspace to run", required = true)
    public String workspace;

    @ApiModelProperty("Published parameters of the job; omitted ones take the workspace's defaults")
    public Map<@NotBlank String, @NotNull String> publishedParameters;

    @ApiModelProperty("The queue to run the job in")
    public String queue;

    /**
     * Boxed, so an omitted priority reaches the service as null rather than zero.
     */
    @ApiModelProperty("The priority of the job")
    public Integer priority;

    @ApiModelProperty("A description of the job")
    public String description;

    @Min(value = 0, message = "{TimeToLiveMinimum}")
    @ApiModelProperty("Seconds the job may wait in the queue before it is cancelled")
    public Long timeToLive;

    /**
     * Same rule as timeToLive: zero or more, or omitted.
     */
    @Min(value = 0, message = "{TimeUntilCanceledMinimum}")
    @ApiModelProperty("Seconds the job may run before it is cancelled")
    public Long timeUntilCanceled;

    @ApiModelProperty("Notification directives, such as the topics to notify on success or failure")
    public Map<String, String> nmDirectives;

    /**
     * Arguments are passed by position, so their order must match the service constructor's
     * parameters; the maps and boxed values go through as they are, nulls included.
     */
    public COM.elrolix.fmeserver.services.jobs.NewJobRequest toService() {
        return new COM.elrolix.fmeserver.services.jobs.NewJobRequest(repository, workspace, publishedParameters, queue,
                priority, description, timeToLive, timeUntilCanceled, nmDirectives);
    }
}
