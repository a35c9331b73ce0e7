/*
 * Response body describing one stream, built by fromService from the service-layer Stream. Nested
 * parts go through their own fromService methods: request and engines become null when the source
 * is null, while state goes through StreamState.fromService, which does not accept null. Scalar
 * fields, including the dates, are carried over by reference.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import COM.elrolix.fmeserver.services.streams.Stream;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.UUID;

public class StreamResponse
{
    @ApiModelProperty(value = "UUID of the stream")
    public UUID id;

    @ApiModelProperty(value = "Internal queue identifier for Kubernetes deployments")
    public String queueName;

    @ApiModelProperty(value = "Owner of the stream")
    public String owner;

    @ApiModelProperty(value = "Display name of the stream")
    public String name;

    @ApiModelProperty(value = "State of the stream")
    public StreamState state;

    @ApiModelProperty(value = "Description of the stream")
    public String description;

    @ApiModelProperty(value = "Whether the stream is enabled or not")
    public Boolean enabled;

    @ApiModelProperty(value = "When the stream was created")
    public Date created;

    @ApiModelProperty(value = "When the stream was last modified")
    public Date updated;

    @ApiModelProperty(value = "Information about the engines assigned to the stream")
    public StreamEngineInfo engines;

    @ApiModelProperty(value = "The definition of the stream transformation request")
    public StreamTransformationRequest request;

    /**
     * Parameter order differs from field order (name, description, owner, created, updated,
     * enabled, request, queueName, engines, state), so positional callers must follow this list,
     * not the field listing.
     */
    public StreamResponse(
            UUID id,
            String name,
            String description,
            String owner,
            Date created,
            Date updated,
            Boolean enabled,
            StreamTransformationRequest request,
            String queueName,
            StreamEngineInfo engines,
            StreamState state)
    {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.description = description;
        this.created = created;
        this.updated = updated;
        this.enabled = enabled;
        this.engines = engines;
        this.request = request;
        this.queueName = queueName;
        this.state = state;
    }

    /**
     * Expects a non-null stream; a null stream, or one whose state is null, ends in a
     * NullPointerException.
     */
    public static StreamResponse fromService(Stream stream)
    {
        return new StreamResponse(
                stream.id,
                stream.name,
                stream.description,
                stream.owner,
                stream.created,
                stream.updated,
                stream.enabled,
                StreamTransformationRequest.fromService(stream.request),
                stream.queueName,
                StreamEngineInfo.fromService(stream.engines),
                StreamState.fromService(stream.state)
        );
    }
}
