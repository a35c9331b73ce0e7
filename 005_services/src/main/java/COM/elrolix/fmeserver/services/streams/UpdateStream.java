/*
 * Carries a partial stream update in which null means keep the current value, and merges it onto a
 * stored row. The merged row keeps the id, tag, creation time and owner, and its state is always
 * reset to STALE.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;

import java.sql.Timestamp;

public class UpdateStream {
    public final String name;
    public final String description;
    public final Boolean enabled;
    public final StreamTransformationRequest request;

    public UpdateStream(String name, String description, Boolean enabled, StreamTransformationRequest request) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.request = request;
    }

    /**
     * True when nothing was supplied; StreamService then skips the update.
     */
    public boolean isNull() {
        return name == null && description == null && enabled == null && request == null;
    }

    /**
     * Each non-null field overrides the stored one, the request is reserialized to XML, and the
     * caller chooses updatedAt. For example, name "a" with the other fields null, applied to a row
     * named "b", keeps the old description, flag and request.
     */
    public StreamJdbc updatedJdbc(StreamJdbc stream, Timestamp updatedAt) {
        return new StreamJdbc(stream.uuid,
                              stream.tagId,
                              name != null ? name : stream.name,
                              description != null ? description : stream.description,
                              stream.created, updatedAt,
                              stream.ownerID, stream.owner,
                              enabled != null ? enabled : stream.isEnabled,
                              request != null ? request.serializeToXml() : stream.request,
                              stream.tagName,
                              COM.elrolix.fmeserver.dataaccess.streams.models.StreamState.STALE);
    }
}
