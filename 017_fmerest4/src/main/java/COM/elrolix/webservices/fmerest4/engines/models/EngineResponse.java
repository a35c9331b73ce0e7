/*
 * JSON view of a single engine. fromService copies the plain fields from a service Engine and
 * turns its state and type into this package's lower-case enums. Those enum conversions throw
 * IllegalArgumentException for a value they do not map.
 */
package COM.elrolix.webservices.fmerest4.engines.models;

import COM.elrolix.fmeserver.services.engines.Engine;

import io.swagger.annotations.ApiModelProperty;

public class EngineResponse {

    @ApiModelProperty("The name of the engine")
    public String name;
    @ApiModelProperty("The hostname of the node the engine is running on")
    public String hostname;
    @ApiModelProperty("The hostname of the FME Server core node the engine is registered to")
    public String engineManagerHostname;
    @ApiModelProperty("The OS and platform")
    public String platform;
    @ApiModelProperty("The ID of the job the engine is currently running (null if none)")
    public Long currentJobID;
    /**
     * Declared as Integer, but the constructor takes an int, so an instance built through it
     * always has a non-null build number.
     */
    @ApiModelProperty("The FME build number")
    public Integer buildNumber;
    @ApiModelProperty("The engine type (Dynamic, Standard)")
    public EngineType type;
    @ApiModelProperty("The engine state (Idle, Running Job, Disconnected)")
    public EngineState state;

    /**
     * The parameter order differs from the field order: state comes before currentJobID and type
     * comes last, so callers must match this signature and not the field list.
     */
    public EngineResponse(String name, String hostname, String engineManagerHostname, String platform, EngineState state, Long currentJobID, int buildNumber, EngineType type) {
        this.engineManagerHostname = engineManagerHostname;
        this.name = name;
        this.hostname = hostname;
        this.platform = platform;
        this.currentJobID = currentJobID;
        this.buildNumber = buildNumber;
        this.type = type;
        this.state = state;
    }

    public static EngineResponse fromService(Engine engine) {
        return new EngineResponse(
                engine.name,
                engine.hostname,
                engine.engineManagerHostname,
                engine.platform,
                EngineState.fromService(engine.state),
                engine.currentJobID,
                engine.buildNumber,
                EngineType.fromService(engine.type)
        );
    }

}
