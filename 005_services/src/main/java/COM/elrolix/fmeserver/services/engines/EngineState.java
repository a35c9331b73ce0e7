package COM.elrolix.fmeserver.services.engines;

/**
 * Used to express the different state an engine can be in.
 *
 */
public enum EngineState
{
	/**
	 * Set by EngineService.mapState, where DISCONNECTED overrides any job and the job id picks
	 * between the other two states.
	 */
	IDLE,
	RUNNING_JOB,
	DISCONNECTED,
}
