/*
 * Read-only JSON view of one process's runtime status. Every getter reads the wrapped server
 * process info when called, so values reflect that object at marshaling time rather than at
 * construction.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal(name = "procinfo")
@ApiModel("Process Status Information")
public class ProcInfo {
    /**
     * Hidden from marshaling so only the getters below appear in the output.
     */
    @Hide final IFMEProcessInfo original;

    private ProcInfo(IFMEProcessInfo original) {
        this.original = original;
    }


    public static ProcInfo create(IFMEProcessInfo original) {
        // Null in gives null out; the named status endpoint relies on this to detect an unknown
        // process.
        return original == null ? null : new ProcInfo(original);
    }

    @ApiModelProperty(value = "Name of the process (as defined in the node configuration).")
    public String getName() {
        return original.getName();
    }

    @ApiModelProperty("Description of the process (as defined in the node configuration).")
    public String getDescription() {
        return original.getDescription();
    }

    @ApiModelProperty("Latest state of the process")
    public FMEProcessState getState() {
        return original.getState();
    }

    @ApiModelProperty("Type of process (as defined in the node configuration).")
    public FMEProcessType getType() {
        return original.getType();
    }

    @ApiModelProperty("Latest status message.")
    public String getMessage() {
        return original.getStatusMessage();
    }

    @ApiModelProperty("Type of engine.")
    public EngineType getEngineType() { return EngineType.toEngineType(original.getEngineType()); }
}
