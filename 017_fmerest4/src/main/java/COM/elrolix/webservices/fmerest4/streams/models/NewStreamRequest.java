/*
 * Request body for creating a stream, which toService turns into the service-layer NewStream. Bean
 * Validation requires a non-blank name and a non-null request, and @Valid cascades into that
 * request so its repository, workspace and parameter rules are checked as well.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import COM.elrolix.fmeserver.services.streams.NewStream;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class NewStreamRequest
{
    @NotBlank(message = "{StreamNameNotNull}")
    @ApiModelProperty(value = "Display name of the stream", required = true)
    public String name;

    @ApiModelProperty(value = "Description of the stream")
    public String description;

    @ApiModelProperty(value = "Whether the stream is enabled or not")
    public Boolean enabled;

    @NotNull(message = "{RequestNotNull}")
    @ApiModelProperty(value = "The definition of the stream transformation request", required = true)
    @Valid
    public StreamTransformationRequest request;

    public NewStreamRequest()
    {
    }

    public NewStreamRequest(String name, String description, Boolean enabled, StreamTransformationRequest request)
    {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.request = request;
    }

    /**
     * The nested request is converted only when present, so a null request yields a NewStream with
     * a null request instead of a NullPointerException.
     */
    public NewStream toService()
    {
        return new NewStream(
                name,
                description,
                enabled,
                request == null ? null : request.toService());
    }
}
