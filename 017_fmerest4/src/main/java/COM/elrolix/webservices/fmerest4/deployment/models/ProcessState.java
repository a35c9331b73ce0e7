/*
 * Lower-case process states for API output, with fromService mapping each service-layer constant
 * of the same name one to one.
 */
package COM.elrolix.webservices.fmerest4.deployment.models;

public enum ProcessState
{
    starting,
    started,
    stopping,
    stopped,
    unlicensed,
    unknown;

    public static ProcessState fromService(COM.elrolix.fmeserver.services.deployments.ProcessState state)
    {
        switch (state)
        {
            case STARTED:
                return started;
            case STARTING:
                return starting;
            case STOPPING:
                return stopping;
            case STOPPED:
                return stopped;
            case UNLICENSED:
                return unlicensed;
            case UNKNOWN:
                return unknown;
            default:
                // Reached for a service constant with no case above, and names it in the message;
                // a null state throws NullPointerException at the switch instead.
                throw new IllegalArgumentException(state.toString());
        }
    }
}
