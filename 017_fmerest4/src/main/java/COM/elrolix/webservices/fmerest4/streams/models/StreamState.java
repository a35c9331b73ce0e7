/*
 * API-facing stream states, mapped one to one from service constants, for example IN_SYNC to
 * inSync.
 */
package COM.elrolix.webservices.fmerest4.streams.models;

public enum StreamState
{
    stale,
    inSync,
    deleting;

    public static StreamState fromService(COM.elrolix.fmeserver.services.streams.StreamState state)
    {
        switch (state)
        {
        case STALE:
            return stale;
        case IN_SYNC:
            return inSync;
        case DELETING:
            return deleting;

        // Any unmapped service constant fails here, with its name as the message.
        default:
            throw new IllegalArgumentException(String.valueOf(state));
        }
    }
}
