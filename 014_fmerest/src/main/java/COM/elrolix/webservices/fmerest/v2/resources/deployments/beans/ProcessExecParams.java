/*
 * Marshaling bean that exposes a process's start and stop parameter maps. Each getter and setter
 * delegates to the wrapped IFMEProcessExecParams.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessExecParams;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Map;

@Marshal( name = "execparams" )
@ApiModel(
        value = "Process Execution Parameters"
)
public class ProcessExecParams {
//--------------------------------------------------------
//-- Fields
//--------------------------------------------------------

    @Hide
    final IFMEProcessExecParams original;

//--------------------------------------------------------
//-- ctors
//--------------------------------------------------------

    private ProcessExecParams(IFMEProcessExecParams original) {
        this.original = original;
    }

    public static ProcessExecParams create(IFMEProcessExecParams original) {
        // A null source gives null, so ProcessConfig.getExecparams can be null.
        return original == null ? null : new ProcessExecParams(original);
    }

//--------------------------------------------------------
//-- ProcessExecParams bean properties
//--------------------------------------------------------

    @ApiModelProperty(
            value = "A set of parameters passed to the process used for starting-up the process."
    )
    public Map<String,String> getStart() {
        // The map comes straight from the wrapped object, and this bean makes no copy of it.
        return original.getStartParams();
    }

    public void setStart(Map<String,String> startParams) {
        // The caller's map is handed to the wrapped object as is, with no validation of keys or
        // values.
        original.setStartParams(startParams);
    }

    @ApiModelProperty(
            value = "A set of parameters passed to the process used for shutting down the process."
    )
    public Map<String,String> getStop() {
        return original.getStopParams();
    }

    public void setStop(Map<String,String> stopParams) {
        original.setStopParams(stopParams);
    }
}
