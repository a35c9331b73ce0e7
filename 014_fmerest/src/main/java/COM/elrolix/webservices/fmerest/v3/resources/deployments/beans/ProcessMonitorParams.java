/*
 * JSON view of a process's monitoring settings: start attempts, continual attempts, start-up
 * timeout, monitor port, the return value that prevents a restart, and whether process output is
 * logged. Each getter and setter passes straight through to the wrapped server object, so values
 * are never cached here. None of the properties carries a model description or range check, so any
 * int is passed on unchanged.
 */
package COM.elrolix.webservices.fmerest.v3.resources.deployments.beans;

import COM.elrolix.fmeserver.api.management.distributed.IFMEProcessMonitorParams;
import COM.elrolix.web.marshaling.annotation.Hide;
import COM.elrolix.web.marshaling.annotation.Marshal;

import com.wordnik.swagger.annotations.ApiModel;

@Marshal(name = "monitorparams")
@ApiModel("Process Monitoring Parameters")
public class ProcessMonitorParams {
    /**
     * Hidden from marshaling; all getters and setters go through this object.
     */
    @Hide final IFMEProcessMonitorParams original;

    private ProcessMonitorParams(IFMEProcessMonitorParams original) {
        this.original = original;
    }


    /**
     * Null in gives null out, which leaves ProcessConfig's monitorparams field null.
     */
    public static ProcessMonitorParams create(IFMEProcessMonitorParams original) {
        return (original==null) ? null : new ProcessMonitorParams(original);
    }


    public int getMaxNumStartAttempts() {
        return original.getMaxNumStartAttempts();
    }

    public int getContinualAttempts() {
        return original.getContinualAttempts();
    }

    public void setContinualAttempts(int continualAttempts) {
        // Passes the value through unchanged; zero and negative values are not rejected here.
        original.setContinualAttempts(continualAttempts); }

    public void setLogProcessOutput(boolean logProcessOutput) {
        original.setLogProcessOutput(logProcessOutput); }

    public int getWaitForStartupTimeout() {
        return original.getWaitForStartupTimeout();
    }

    public int getMonitorPort() {
        return original.getMonitorPort();
    }

    public void setWaitForStartupTimeout(int waitForStartupTimeout) {
        // Passed on unchanged; any unit or limit for the timeout is up to the wrapped object.
        original.setWaitForStartupTimeout(waitForStartupTimeout); }

    public void setMonitorPort(int monitorPort) {
        // Any int is accepted here, including values outside the TCP port range.
        original.setMonitorPort(monitorPort);

    }

    public void setMaxNumStartAttempts(int maxNumStartAttempts) {
        original.setMaxNumStartAttempts(maxNumStartAttempts); }

    public int getNoRestartReturnValue() {
        return original.getNoRestartReturnValue();
    }

    public void setNoRestartReturnValue(int noRestartReturnValue) {
        // Passed through unchanged; this bean gives the value no meaning of its own.
        original.setNoRestartReturnValue(noRestartReturnValue);

    }

    /**
     * Uses the get prefix rather than is for this boolean, so it pairs with setLogProcessOutput.
     */
    public boolean getLogProcessOutput() {
        return original.getLogProcessOutput();
    }

}
