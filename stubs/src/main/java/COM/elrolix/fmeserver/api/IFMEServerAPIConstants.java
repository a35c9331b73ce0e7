// Stands in for the core server client API interface IFMEServerAPIConstants, as the web tier calls it.
package COM.elrolix.fmeserver.api;

public interface IFMEServerAPIConstants {
	public static enum FMEServerJobStatus {
		SUBMITTED, QUEUED, PULLED, SUCCESS, FME_FAILURE, JOB_FAILURE, ABORTED;
		public boolean isFinished() {
			return this != SUBMITTED && this != QUEUED && this != PULLED;
		}
	}
}
