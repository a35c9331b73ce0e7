/*
 * Editable JSON view of a process definition on a node. Name and description setters write
 * straight through to the wrapped server config, while execution and monitoring parameters are
 * wrapped once at construction in their own beans. Those beans also write through, so edits made
 * via them change the same underlying config. Validation checks only that a name is present.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.FMEProcessType;
import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessConfig;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;
import COM.elrolix.webservices.fmerest.v3.library.validation.IBeanValidator;
import COM.elrolix.webservices.fmerest.v3.library.validation.Problem;
import COM.elrolix.webservices.fmerest.v3.library.validation.Reason;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.List;

@Marshal(name = "procconf")
@ApiModel("Process Configuration and Definition")
public class ProcessConfig implements IBeanValidator {

    @Hide public final IFMEProcessConfig original;
    private final ProcessExecParams execparams;
    private final ProcessMonitorParams monitorparams;


    private ProcessConfig(IFMEProcessConfig original) {
        this.original = original;
        // Wrapped once here, so later calls to getExecparams return this same bean; a null from
        // the server config leaves the field null and the property then reads as null.
        this.execparams = ProcessExecParams.create(this.original.getExecParams());
        // Same as above for monitoring parameters: created once and null when the server config
        // has none.
        this.monitorparams = ProcessMonitorParams.create(this.original.getMonitoringParams());
    }


    public static ProcessConfig create(IFMEProcessConfig original) {
        return (original==null) ? null : new ProcessConfig(original);
    }


    @ApiModelProperty(
            required = true,
            value = "Name that uniquely identifies the process definition within the scope of the node." +
                    "  For job-routing it is recommended that the name be unique within the scope of the entire deployment (e.g. prepend the name with the host name: '<my-host-name>/<my-process-name>')." +
                    "  This property is restricted to alphanumeric characters.")
    public String getName() {
        return original.getName();
    }

    public void setName(String name) {
        // Writes directly into the wrapped config; nothing here checks the value, so validate must
        // run to catch an empty name.
        original.setName(name);
    }


    @ApiModelProperty(value = "Description of the process.")
    public String getDescription() {
        return original.getDescription();
    }

    public void setDescription(String description) {
        // Writes straight through to the wrapped config with no checks.
        original.setDescription(description);
    }


    @ApiModelProperty(value = "Parameters used by the manager for running the process on the node.")
    public ProcessExecParams getExecparams() {
        return execparams;
    }


    @ApiModelProperty(value = "Parameters used by the manager for monitoring this process on the node.")
    public ProcessMonitorParams getMonitorparams() {
        return monitorparams;
    }


    /**
     * There is no setter, so the type cannot be changed through this bean.
     */
    @ApiModelProperty(required = true, value = "The type of process, all processes that are not FME engine are considered 'system' processes.")
    public FMEProcessType getType() {
        return original.getType();
    }


    @Override
    public void validate(List<Problem> problems) {

        String name = getName();
        if (name == null || name.isEmpty()) {
            problems.add(Problem.of("name", Reason.required));
        }

    }


}
