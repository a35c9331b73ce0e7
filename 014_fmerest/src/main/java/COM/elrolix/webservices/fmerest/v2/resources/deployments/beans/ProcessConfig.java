/*
 * Marshaling bean for a process definition that reads and writes name and description directly on
 * the wrapped IFMEProcessConfig. Its execution and monitoring parameters are wrapped once, at
 * construction, in ProcessExecParams and ProcessMonitorParams beans. Those two properties are
 * hidden at the low detail level. validate checks only that the name is present.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v2.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v2.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal( name = "procconf" )
@ApiModel(
        value = "Process Configuration and Definition"
)
public class ProcessConfig implements IBeanValidator {
    //--------------------------------------------------------
    //-- Fields
    //--------------------------------------------------------

    @Hide
    public final IFMEProcessConfig original;
    /**
     * Both parameter beans are built once in the constructor and never replaced, so the getters
     * always return the same instances.
     */
    private final ProcessExecParams execparams;
    private final ProcessMonitorParams monitorparams;
    
    //--------------------------------------------------------
    //-- ctors
    //--------------------------------------------------------

    private ProcessConfig(IFMEProcessConfig original) {
        this.original = original;
        // Each create returns null when the wrapped config has no parameters of that kind, so
        // getExecparams and getMonitorparams can return null.
        execparams = ProcessExecParams.create(this.original.getExecParams());
        monitorparams = ProcessMonitorParams.create(this.original.getMonitoringParams());
    }

    public static ProcessConfig create(IFMEProcessConfig original) {
        return original == null ? null : new ProcessConfig(original);
    } 

    //--------------------------------------------------------
    //-- ProcessConfig bean properties
    //--------------------------------------------------------
    
    @ApiModelProperty(
            value = "Name that uniquely identifies the process definition within the scope of the node.  For job-routing it is recommended that the name be unique within the scope of the entire deployment (e.g. prepend the name with the host name: '<my-host-name>/<my-process-name>').  This property is restricted to alphanumeric characters.",
            required = true
    )
    public String getName() {
        return original.getName();
    }

    public void setName(String name) {
        // Setters write straight through to the wrapped config, so changes are visible on the
        // underlying object at once and no separate save step happens in this bean.
        original.setName(name);
    }
    
    @ApiModelProperty(
            value = "Description of the process."
    )
    public String getDescription() {
        return original.getDescription();
    }

    public void setDescription(String description) {
        original.setDescription(description);
    } 

    @ApiModelProperty(
            value = "Parameters used by the manager for running the process on the node."
    )
    @Hide( detail = DetailLevel.low )
    public ProcessExecParams getExecparams() {
        return execparams;
    }

    @ApiModelProperty(
            value = "Parameters used by the manager for monitoring this process on the node."
    )
    @Hide( detail = DetailLevel.low )
    public ProcessMonitorParams getMonitorparams() {
        return monitorparams;
    }

    /**
     * The type is marked required in the model but has no setter here and is not checked by
     * validate.
     */
    @ApiModelProperty(
            value = "The type of process, all processes that are not FME engine are considered 'system' processes.",
            required = true
    )
    public FMEProcessType getType() {
        return original.getType();
    }

    //--------------------------------------------------------
    //-- IBeanValidator interface implementation 
    //--------------------------------------------------------

    @Override
    public void validate(List<Problem> problems) {
        // Only the name is validated; a null or empty name adds one required Problem, and the
        // other fields are not checked.
        String name = getName();
        if(name == null || name.isEmpty())
            problems.add(Problem.of("name", Reason.required));
    }
}
