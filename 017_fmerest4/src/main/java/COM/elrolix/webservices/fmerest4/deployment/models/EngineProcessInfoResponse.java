/*
 * Immutable API view of one engine process, created only through fromService from a service
 * ProcessInfo. Name and status are copied as they are, while state and engine type are translated
 * into the API's own enums.
 */
package COM.elrolix.webservices.fmerest4.deployment.models;

import COM.elrolix.fmeserver.services.deployments.ProcessInfo;
import COM.elrolix.webservices.fmerest4.engines.models.EngineType;

import io.swagger.annotations.ApiModelProperty;

public class EngineProcessInfoResponse
{
    @ApiModelProperty(value = "Name of the FME Engine", required = true)
    public final String name;

    @ApiModelProperty(value = "Process state of the FME Engine", required = true)
    public final ProcessState state;

    @ApiModelProperty(value = "Status of the FME Engine", required = true)
    public final String status;

    @ApiModelProperty(value = "Type of the FME Engine", required = true)
    public final EngineType type;

    private EngineProcessInfoResponse(String name, ProcessState state, String status, EngineType type)
    {
        this.name = name;
        this.state = state;
        this.status = status;
        this.type = type;
    }

    public static EngineProcessInfoResponse fromService(ProcessInfo processInfo)
    {
        // ProcessState.fromService throws IllegalArgumentException for a state it has no case for,
        // so one such process fails the conversion of the whole list in getEngines.
        return new EngineProcessInfoResponse(processInfo.name,
                                             ProcessState.fromService(processInfo.state), processInfo.status,
                                             EngineType.fromService(processInfo.engineType));
    }
}
