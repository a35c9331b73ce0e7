/*
 * Service-level queue kinds, mapped one-to-one from the data-layer TagTypeJdbc by toService; any
 * other value throws IllegalArgumentException naming it.
 */
package COM.elrolix.fmeserver.services.queues;

import COM.elrolix.fmeserver.dataaccess.tags.models.TagTypeJdbc;

public enum QueueType {
    STANDARD,
    STREAM;

    public static QueueType toService(TagTypeJdbc type) {
        switch(type) {
            case STANDARD: return STANDARD;
            case STREAM: return STREAM;
            default:
                throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
