package COM.elrolix.fmeserver.dataaccess.common.utils;

import java.sql.Timestamp;
import java.util.Date;

/**
 * The utility class for time operations
 */
public class TimeUtils {

    /**
     * Creates a timestamp representing the current date and time.
     *
     * @return A new Timestamp object representing the current date and time.
     * @see Date
     * @see Timestamp
     */
    public static Timestamp currentTimestamp() {
        // Built from a millisecond clock value, so the nanos field is always a multiple of
        // 1,000,000.
        return new Timestamp(new Date().getTime());
    }
}
