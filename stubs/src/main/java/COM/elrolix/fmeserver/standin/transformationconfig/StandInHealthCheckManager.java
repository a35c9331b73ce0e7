// Stands in for the core server: the health check (live, ready).
package COM.elrolix.fmeserver.standin.transformationconfig;

import java.io.File;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.management.transformation.IFMEHealthInfo;
import COM.elrolix.fmeserver.api.management.transformation.IFMETransformationHealthCheckManager;
import COM.elrolix.fmeserver.standin.StandInSession;
import COM.elrolix.fmeserver.standin.StandInState;

/**
 * LIVE: the stand-in answers, so it is live. READY: it can take jobs, that is the data folder can
 * be written and the transformation manager answers.
 */
public class StandInHealthCheckManager implements IFMETransformationHealthCheckManager {
	private final StandInSession session_;

	public StandInHealthCheckManager(StandInSession session) {
		session_ = session;
	}

	public IFMEHealthInfo getHealthInfo(IFMEHealthInfo.Type healthCheckType) throws FMEServerException {
		if (healthCheckType != IFMEHealthInfo.Type.READY) {
			return new HealthInfo(true, "ok");
		}
		File data = StandInState.get().getDataFolder();
		if (!data.isDirectory() || !data.canWrite()) {
			return new HealthInfo(false, "The data folder " + data.getAbsolutePath() + " cannot be written");
		}
		try {
			StandInSession.internal().getTransformationManager().getNumQueuedJobs(null);
		} catch (FMEServerException | RuntimeException e) {
			return new HealthInfo(false, "The transformation manager does not answer: " + e.getMessage());
		}
		return new HealthInfo(true, "ok");
	}

	private static class HealthInfo implements IFMEHealthInfo {
		private final boolean healthy_;
		private final String status_;

		HealthInfo(boolean healthy, String status) {
			healthy_ = healthy;
			status_ = status;
		}

		public String getStatus() {
			return status_;
		}

		public boolean isHealthy() {
			return healthy_;
		}
	}
}
