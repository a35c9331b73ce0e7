// Stands in for the core server's engine record: one of the stand-in's in-process engines and what it did.
package COM.elrolix.fmeserver.standin.transformation;

import COM.elrolix.fmeserver.api.IFMEEngine;

/** A snapshot of an engine: a worker thread of the stand-in that runs one job at a time. */
public class StandInEngine implements IFMEEngine {
	final String instanceName_;
	final long currentJobID_;
	final int successCount_;
	final int failureCount_;

	StandInEngine(String instanceName, long currentJobID, int successCount, int failureCount) {
		instanceName_ = instanceName;
		currentJobID_ = currentJobID;
		successCount_ = successCount;
		failureCount_ = failureCount;
	}

	public String getFMEInstanceName() {
		return instanceName_;
	}

	public String getFMEHostName() {
		return "localhost";
	}

	/** The stand-in's build number (it has no engine build of its own). */
	public int getFMEBuildNumber() {
		return 1;
	}

	public String getFMEPlatform() {
		return System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}

	/** The job being run, or -1 when idle. */
	public long getCurrentJobID() {
		return currentJobID_;
	}

	public int getResultSuccessCount() {
		return successCount_;
	}

	public int getResultFailureCount() {
		return failureCount_;
	}

	/** Engines are never recycled after a number of results: no maximum (0). */
	public int getMaxTransactionResultSuccess() {
		return 0;
	}

	public int getMaxTransactionResultFailure() {
		return 0;
	}

	/** Engines run in process: no transaction port (0). */
	public int getTransactionPort() {
		return 0;
	}
}
