/*
 * Marshaling bean for process monitoring settings: start attempts, continual attempts, startup
 * timeout, monitor port, no-restart return value and whether process output is logged. Every
 * getter and setter delegates directly to the wrapped IFMEProcessMonitorParams, with no range
 * checks in this class.
 */
package COM.elrolix.webservices.fmerest.v2.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessMonitorParams;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

@Marshal( name = "monitorparams" )
@ApiModel(
        value = "Process Monitoring Parameters"
)
public class ProcessMonitorParams {
    //--------------------------------------------------------
    //-- Fields
    //--------------------------------------------------------

    @Hide
    final IFMEProcessMonitorParams original;

    //--------------------------------------------------------
    //-- ctors
    //--------------------------------------------------------

    private ProcessMonitorParams(IFMEProcessMonitorParams original) {
        this.original = original;
    }

    public static ProcessMonitorParams create(IFMEProcessMonitorParams original) {
        // Null in gives null out, so ProcessConfig.getMonitorparams can be null.
        return original == null ? null : new ProcessMonitorParams(original);
    }

    //--------------------------------------------------------
    //-- ProcessMonitorParams bean properties
    //--------------------------------------------------------

    public int getMaxNumStartAttempts() {
        return original.getMaxNumStartAttempts();
    }

    public int getContinualAttempts() {
        return original.getContinualAttempts();
    }

    /**
     * Integer setters pass values through unchanged; any limit on negative or zero values is left
     * to the wrapped object.
     */
    public void setContinualAttempts(int continualAttempts) {
        original.setContinualAttempts(continualAttempts);
    }

    public void setLogProcessOutput(boolean logProcessOutput) {
        original.setLogProcessOutput(logProcessOutput);
    }

    public int getWaitForStartupTimeout() {
        return original.getWaitForStartupTimeout();
    }

    public int getMonitorPort() { return original.getMonitorPort(); }

    public void setWaitForStartupTimeout(int waitForStartupTimeout) {
        original.setWaitForStartupTimeout(waitForStartupTimeout);
    }

    /**
     * The port is forwarded unchecked, so a value outside 0 to 65535 is not rejected here.
     */
    public void setMonitorPort(int monitorPort) { original.setMonitorPort(monitorPort); }

    public void setMaxNumStartAttempts(int maxNumStartAttempts) {
        original.setMaxNumStartAttempts(maxNumStartAttempts);
    }

    public int getNoRestartReturnValue() {
        return original.getNoRestartReturnValue();
    }

    public void setNoRestartReturnValue(int returnValue) {
        original.setNoRestartReturnValue(returnValue);
    }

    /**
     * The boolean getter uses the get prefix rather than is, and it pairs with setLogProcessOutput
     * above.
     */
    public boolean getLogProcessOutput() {
        return original.getLogProcessOutput();
    }
}
