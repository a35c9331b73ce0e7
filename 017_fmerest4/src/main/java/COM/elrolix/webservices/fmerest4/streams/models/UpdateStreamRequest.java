/*
 * Request body for changing a stream; no field is required, and toService hands every field, null
 * or not, to UpdateStream.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import COM.elrolix.fmeserver.services.streams.UpdateStream;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.Valid;

public class UpdateStreamRequest
{
    @ApiModelProperty(value = "Display name of the stream")
    public String name;

    @ApiModelProperty(value = "Description of the stream")
    public String description;

    @ApiModelProperty(value = "Whether the stream is enabled or not")
    public Boolean enabled;

    @ApiModelProperty(value = "The definition of the stream transformation request")
    @Valid
    public StreamTransformationRequest request;

    public UpdateStream toService()
    {
      return new UpdateStream(
          name,
          description,
          enabled,
          request == null ? null : request.toService());
    }
}
