/*
 * Request body naming one engine to assign; validation rejects a null, empty or whitespace-only
 * engine.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

public class AssignEngineRequest
{
    @NotBlank(message = "{EngineNotNull}")
    @ApiModelProperty(value = "The engine to assign", required = true)
    public String engine;
}
