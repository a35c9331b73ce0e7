// Stands in for the core server client API interface IFMEProcessMonitorParams, as the web tier calls it.
package COM.elrolix.fmeserver.api.management.distributed;

public interface IFMEProcessMonitorParams {
	int getContinualAttempts();
	boolean getLogProcessOutput();
	int getMaxNumStartAttempts();
	int getMonitorPort();
	int getNoRestartReturnValue();
	int getWaitForStartupTimeout();
	void setContinualAttempts(int continualAttempts);
	void setLogProcessOutput(boolean logProcessOutput);
	void setMaxNumStartAttempts(int maxNumStartAttempts);
	void setMonitorPort(int monitorPort);
	void setNoRestartReturnValue(int returnValue);
	void setWaitForStartupTimeout(int waitForStartupTimeout);
}
