/*
 * Read-side view of a stream, built from a database row by fromJdbc. It parses the stored XML back
 * into a StreamTransformationRequest and maps the data-access state enum to the service one. Every
 * field is final except engines, which stays null until a caller such as StreamService fills it in
 * when engine details are asked for.
 */
package COM.elrolix.fmeserver.services.streams;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.dataaccess.streams.models.StreamJdbc;

import java.util.Date;
import java.util.UUID;

public class Stream {
    public final UUID id;
    public final String queueName;
    public final String owner;
    public final String name;
    public final String description;
    public final Boolean enabled;
    public final Date created;
    public final Date updated;
    /**
     * Left mutable so engine counts and names can be attached after construction; null means
     * engine info was not requested.
     */
    public StreamEngineInfo engines;
    public final StreamTransformationRequest request;
    public final StreamState state;

    public Stream(UUID id, String name, String description, String owner, Date created, Date updated, Boolean enabled, StreamTransformationRequest request, String queueName, StreamState state) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.description = description;
        this.created = created;
        this.updated = updated;
        this.enabled = enabled;
        this.engines = null;
        this.request = request;
        this.queueName = queueName;
        this.state = state;
    }

    /**
     * The row's tagName becomes queueName. Parsing the stored request XML can throw
     * FMEServerException, which propagates to the caller.
     */
    public static Stream fromJdbc(StreamJdbc streamJdbc) throws FMEServerException {
        return new Stream(streamJdbc.uuid, streamJdbc.name, streamJdbc.description, streamJdbc.owner,
                streamJdbc.created, streamJdbc.updated, streamJdbc.isEnabled,
                StreamTransformationRequest.deserializeFromXml(streamJdbc.request), streamJdbc.tagName,
                StreamState.fromJdbc(streamJdbc.state));
    }
}
