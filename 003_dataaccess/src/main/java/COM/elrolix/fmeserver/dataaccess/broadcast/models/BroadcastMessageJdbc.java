/*
 * Holds one broadcast message as BroadcastMessageDao reads it. Its fields are filled by position
 * from result columns 1 to 10, in constructor order. It differs from the insert model only by
 * lastUpdateUserName, which the read query supplies.
 */
package COM.elrolix.fmeserver.dataaccess.broadcast.models;

import java.util.Date;
import java.util.UUID;

public class BroadcastMessageJdbc
{
    public final UUID id;
    public final MessageType type;
    public final boolean isEnabled;
    public final String safeId;
    public final String title;
    public final MessageSeverity severity;
    public final String message;
    public final Date lastUpdated;
    /**
     * Read from column 9 of the query result. insertMessage never writes it, since the insert
     * model has no such field.
     */
    public final String lastUpdateUserName;
    /**
     * Null when the column holds SQL NULL, because UUIDDaoSupport.toUuid maps a missing value to
     * null.
     */
    public final UUID lastUpdateUser;

    public BroadcastMessageJdbc(
            final UUID id,
        final MessageType type,
        final boolean isEnabled,
        final String safeId,
        final String title,
        final MessageSeverity severity,
        final String message,
        final Date lastUpdated,
        final String lastUpdateUserName,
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
        this.lastUpdateUserName = lastUpdateUserName;
        this. lastUpdateUser = lastUpdateUser;
    }
}
