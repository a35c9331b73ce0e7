/*
 * Holds the fields a caller supplies to create a stream and turns them into a new database row.
 * The row gets a fresh random UUID, identical created and updated timestamps, the caller's owner
 * and tag details, the request serialized to XML and the STALE state.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.dataaccess.common.utils.TimeUtils;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;

import java.sql.Timestamp;
import java.util.UUID;

public class NewStream {
    public String name;
    public String description;
    public Boolean enabled;
    public StreamTransformationRequest request;

    public NewStream(String name, String description, Boolean enabled, StreamTransformationRequest request) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.request = request;
    }

    /**
     * A null enabled flag is stored as false. request.request must be non-null because
     * serializeToXml is called on it unconditionally.
     */
    StreamJdbc toJdbc(NewStream request, UUID ownerID, String owner, long tagId, String tagName) {
        Timestamp now = TimeUtils.currentTimestamp();
        return new StreamJdbc(
                UUID.randomUUID(),
                tagId,
                request.name, request.description,
                now, now,
                ownerID, owner,
                request.enabled != null ? request.enabled : false,
                request.request.serializeToXml(),
                tagName,
                COM.elrolix.fmeserver.dataaccess.streams.models.StreamState.STALE);
    }
}
