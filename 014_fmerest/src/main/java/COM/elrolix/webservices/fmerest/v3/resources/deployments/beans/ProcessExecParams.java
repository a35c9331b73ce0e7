/*
 * JSON view of the parameter maps used to start and stop a process, reading and writing them
 * straight through the wrapped server object.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessExecParams;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

@Marshal(name = "execparams")
@ApiModel("Process Execution Parameters")
public class ProcessExecParams {
    /**
     * Hidden from marshaling; every getter and setter goes through this object.
     */
    @Hide final IFMEProcessExecParams original;


    private ProcessExecParams(IFMEProcessExecParams original) {
        this.original = original;
    }


    /**
     * Null in gives null out, which leaves ProcessConfig's execparams field null.
     */
    public static ProcessExecParams create(IFMEProcessExecParams original) { return (original==null) ? null : new ProcessExecParams(original); }


    @ApiModelProperty(
            value = "A set of parameters passed to the process used for starting-up the process.")
    public Map<String, String> getStart() {
        // Returns the map exactly as the wrapped object gives it.
        return original.getStartParams();
    }

    public void setStart(Map<String, String> startParams) {
        // Replaces the start parameters on the wrapped object; no checks or merging happen here.
        original.setStartParams(startParams); }


    @ApiModelProperty(value = "A set of parameters passed to the process used for shutting down the process.")
    public Map<String, String> getStop() {
        return original.getStopParams();
    }

    public void setStop(Map<String, String> stopParams) {
        // Same as setStart, for the shutdown parameters.
        original.setStopParams(stopParams);
    }

}
