/*
 * Names the repository, workspace and published parameters of a stream's job, and converts both
 * ways with the service-layer type of the same name. fromService tolerates null, but toService has
 * no null check of its own, so callers guard before calling it. The parameter map is passed by
 * reference in both directions.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

public class StreamTransformationRequest
{
    @NotBlank(message = "{RepositoryNotNull}")
    @ApiModelProperty(value = "The repository of the job to run", required = true)
    public String repository;

    @NotBlank(message = "{WorkspaceNotNull}")
    @Pattern(regexp = ".*.fmw", message = "{WorkspaceName}")
    @ApiModelProperty(value = "The workspace of the job to run", required = true)
    public String workspace;

    @ApiModelProperty(value = "Published parameters of the job requests")
    public Map<@NotBlank String, @NotNull String> publishedParameters;

    public StreamTransformationRequest()
    {
    }

    public StreamTransformationRequest(String repository, String workspace, Map<String, String> publishedParameters)
    {
        this.repository = repository;
        this.workspace = workspace;
        this.publishedParameters = publishedParameters;
    }

    public static StreamTransformationRequest fromService(COM.elrolix.fmeserver.services.streams.StreamTransformationRequest request)
    {
        if (request == null)
        {
            return null;
        }
        return new StreamTransformationRequest(
                request.repository,
                request.workspace,
                request.publishedParameters
        );
    }

    public COM.elrolix.fmeserver.services.streams.StreamTransformationRequest toService()
    {
        return new COM.elrolix.fmeserver.services.streams.StreamTransformationRequest(
                repository,
                workspace,
                publishedParameters);
    }
}
