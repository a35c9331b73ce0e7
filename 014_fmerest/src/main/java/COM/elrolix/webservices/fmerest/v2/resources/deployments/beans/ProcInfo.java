/*
 * Read-only marshaling bean for one process's runtime status. Each getter delegates to the wrapped
 * IFMEProcessInfo, so values reflect that object at the moment it is marshaled.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessState;
import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessInfo;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@Marshal( name = "procinfo" )
@ApiModel(
        value = "Process Status Information"
)
public class ProcInfo {
    /**
     * The wrapped object is hidden from marshaling, so only the getters below appear in the
     * output.
     */
    @Hide
    final IFMEProcessInfo original;

    private ProcInfo(IFMEProcessInfo original) {
        this.original = original;
    } 

    /**
     * A null info yields null, which the resource layer treats as a missing process and answers
     * with 404.
     */
    public static ProcInfo create(IFMEProcessInfo original) {
        return original == null ? null : new ProcInfo(original);
    } 
    
    @ApiModelProperty(
            value = "Name of the process (as defined in the node configuration)."
    )
    public String getName() {
        return original.getName();
    }
    
    @ApiModelProperty(
            value = "Description of the process (as defined in the node configuration)."
    )
    public String getDescription() {
        return original.getDescription();
    }

    @ApiModelProperty(
            value = "Latest state of the process"
    )
    public FMEProcessState getState() {
        return original.getState();
    }
    
    @ApiModelProperty(
            value = "Type of process (as defined in the node configuration)."
    )
    public FMEProcessType getType() {
        return original.getType();
    }

    @ApiModelProperty(
            value = "Latest status message."
    )
    public String getMessage() {
        // The property is published as "message" but reads the wrapped object's status message.
        return original.getStatusMessage();
    }
}
