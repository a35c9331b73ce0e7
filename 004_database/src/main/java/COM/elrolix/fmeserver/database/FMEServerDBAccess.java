/*
 * Converts a UUID to 16 big-endian bytes and back again, so fromUuid and toUuid are inverses.
 */
package COM.elrolix.fmeserver.database;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * UUIDs kept as 16 bytes (most significant half first) by databases with no uuid column type.
 */
public class FMEServerDBAccess {
    /**
     * A null id gives null, so a missing UUID is stored as SQL NULL.
     */
    public static byte[] fromUuid(UUID id) {
        if (id == null) {
            return null;
        }
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    public static UUID toUuid(byte[] bytes) {
        // Fewer than 16 bytes throw BufferUnderflowException, and any bytes past the sixteenth are
        // ignored.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}
