package COM.elrolix.webservices.fmerest4.engines.models;

/**
 * Maps service engine states to lower-case constants, which Jackson writes by name into JSON by
 * default.
 */
public enum EngineState {

    idle,
    running_job,
    disconnected;

    public static EngineState fromService(COM.elrolix.fmeserver.services.engines.EngineState state) {
        switch (state) {
            case IDLE:
                return idle;
            case RUNNING_JOB:
                return running_job;
            case DISCONNECTED:
                return disconnected;
            // Any unmatched service state throws here, and a null state throws
            // NullPointerException at the switch.
            default:
                throw new IllegalArgumentException(state.toString());
        }
    }

}
