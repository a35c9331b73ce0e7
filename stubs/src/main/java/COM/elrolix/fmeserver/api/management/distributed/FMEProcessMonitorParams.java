// Stands in for the core server client API class FMEProcessMonitorParams: how a node watches and restarts a process.
package COM.elrolix.fmeserver.api.management.distributed;

public class FMEProcessMonitorParams implements IFMEProcessMonitorParams {
	private boolean logProcessOutput_;
	private int maxNumStartAttempts_;
	private int continualAttempts_;
	private int waitForStartupTimeout_;
	private int noRestartReturnValue_;
	private int monitorPort_;

	public FMEProcessMonitorParams(boolean logProcessOutput, int maxNumStartAttempts, int continualAttempts, int waitForStartupTimeout, int noRestartReturnValue, int monitorPort) {
		logProcessOutput_ = logProcessOutput;
		maxNumStartAttempts_ = maxNumStartAttempts;
		continualAttempts_ = continualAttempts;
		waitForStartupTimeout_ = waitForStartupTimeout;
		noRestartReturnValue_ = noRestartReturnValue;
		monitorPort_ = monitorPort;
	}

	public boolean getLogProcessOutput() {
		return logProcessOutput_;
	}

	public void setLogProcessOutput(boolean logProcessOutput) {
		logProcessOutput_ = logProcessOutput;
	}

	public int getMaxNumStartAttempts() {
		return maxNumStartAttempts_;
	}

	public void setMaxNumStartAttempts(int maxNumStartAttempts) {
		maxNumStartAttempts_ = maxNumStartAttempts;
	}

	public int getContinualAttempts() {
		return continualAttempts_;
	}

	public void setContinualAttempts(int continualAttempts) {
		continualAttempts_ = continualAttempts;
	}

	public int getWaitForStartupTimeout() {
		return waitForStartupTimeout_;
	}

	public void setWaitForStartupTimeout(int waitForStartupTimeout) {
		waitForStartupTimeout_ = waitForStartupTimeout;
	}

	public int getNoRestartReturnValue() {
		return noRestartReturnValue_;
	}

	public void setNoRestartReturnValue(int noRestartReturnValue) {
		noRestartReturnValue_ = noRestartReturnValue;
	}

	public int getMonitorPort() {
		return monitorPort_;
	}

	public void setMonitorPort(int monitorPort) {
		monitorPort_ = monitorPort;
	}
}
