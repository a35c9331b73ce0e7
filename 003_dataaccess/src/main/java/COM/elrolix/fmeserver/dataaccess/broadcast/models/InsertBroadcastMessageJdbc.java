/*
 * Holds the values insertMessage binds, in the order of these fields. Type and severity are
 * written as their integer codes, and both UUIDs pass through UUIDDaoSupport.fromUuid.
 */
package COM.elrolix.fmeserver.dataaccess.broadcast.models;

import java.util.Date;
import java.util.UUID;

public class InsertBroadcastMessageJdbc
{
	public final UUID id;
    public final MessageType type;
    public final boolean isEnabled;
    public final String safeId;
    public final String title;
    public final MessageSeverity severity;
    public final String message;
    /**
     * Stored exactly as given. updateMessage takes its own lastUpdated argument rather than
     * reading it from this object.
     */
    public final Date lastUpdated;
    public final UUID lastUpdateUser;

    public InsertBroadcastMessageJdbc(
        final UUID id,
    		final MessageType type,
        final boolean isEnabled,
        final String safeId,
        final String title,
        final MessageSeverity severity,
        final String message,
        final Date lastUpdated,
        final UUID lastUpdateUser)
    {
        this.id = id;
        this.type = type;
        this.isEnabled = isEnabled;
        this.safeId = safeId;
        this.title = title;
        this.severity = severity;
        this.message = message;
        this.lastUpdated = lastUpdated;
        this. lastUpdateUser = lastUpdateUser;
    }
}
