/*
 * Maps stored job-status and trigger-type numbers to names by array index, and job-status names
 * back to numbers by a linear search. Out-of-range numbers and unknown names throw
 * IllegalArgumentException.
 */
package COM.elrolix.fmeserver.database;

/**
 * Conversions between the numbers the database stores and the names the server uses for job
 * statuses and schedule trigger types.
 */
public class FMEServerDBUtils {
    /** Job statuses by their stored number. */
    private static final String[] kJobStatuses = { "SUBMITTED", "QUEUED", "PULLED", "SUCCESS", "FME_FAILURE",
        "JOB_FAILURE", "ABORTED" };

    /** Schedule trigger types by their stored number. */
    private static final String[] kTriggerTypes = { "cron", "interval", "basicCron" };

    /**
     * For example, 3 gives SUCCESS, while -1 or 7 throws.
     */
    public static String jobStatusIntegerToString(int status) {
        return nameOf(kJobStatuses, status, "job status");
    }

    /**
     * The match is exact and case-sensitive: "SUCCESS" gives 3, but "success" throws. The array
     * order is the stored encoding, so inserting a name would shift every later number.
     */
    public static int jobStatusStringToInteger(String status) {
        for (int i = 0; i < kJobStatuses.length; i++) {
            if (kJobStatuses[i].equals(status)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown job status: " + status);
    }

    public static String triggerTypeIntegerToString(int type) {
        return nameOf(kTriggerTypes, type, "trigger type");
    }

    /** A stored id is valid when present and positive. */
    public static boolean isValidId(Long id) {
        // The null check comes first so unboxing cannot fail. Zero and negative ids are invalid.
        return id != null && id > 0;
    }

    /**
     * The bounds check turns a bad stored number into IllegalArgumentException naming the kind of
     * value, instead of ArrayIndexOutOfBoundsException.
     */
    private static String nameOf(String[] names, int value, String what) {
        if (value < 0 || value >= names.length) {
            throw new IllegalArgumentException("Unknown " + what + ": " + value);
        }
        return names[value];
    }
}
