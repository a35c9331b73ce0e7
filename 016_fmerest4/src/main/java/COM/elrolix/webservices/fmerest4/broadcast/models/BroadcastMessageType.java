/*
 * Lists the message types exposed by the API and converts storage types to them; unlike severity,
 * there is no conversion back.
 */
package COM.elrolix.webservices.fmerest4.broadcast.models;

import COM.elrolix.webservices.fmerest4.data.broadcast.BroadcastMessageJdbc;

public enum BroadcastMessageType
{
    user, system;

    public static BroadcastMessageType convertType(final BroadcastMessageJdbc.Type type)
    {
        switch (type) {
        case USER:
            return user;
        case SYSTEM:
            return system;
        default:
            throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
