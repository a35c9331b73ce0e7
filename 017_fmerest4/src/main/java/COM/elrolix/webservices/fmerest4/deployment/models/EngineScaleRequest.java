/*
 * Request body for engine scaling; both fields are boxed so @NotNull under @Valid can reject an
 * absent value, where a primitive int would quietly default to 0.
 */
package COM.elrolix.webservices.fmerest4.deployment.models;

import COM.elrolix.webservices.fmerest4.engines.models.EngineType;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

public class EngineScaleRequest
{
    @ApiModelProperty(value = "Type of FME Engine to scale.", required = true)
    @NotNull(message = "{EngineTypeNotNull}")
    public EngineType type;

    @ApiModelProperty(value = "Number of FME Engines", required = true)
    @NotNull(message = "{NumEngineNotNull}")
    public Integer numEngines;
}
