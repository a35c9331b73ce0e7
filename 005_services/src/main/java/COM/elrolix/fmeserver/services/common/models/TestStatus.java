package COM.elrolix.fmeserver.services.common.models;

/**
 * Immutable outcome of a test: a pass or fail flag and a message about it.
 */
public class TestStatus {

    /**
     * Whether the test succeeded or not.
     */
    public final boolean success;

    /**
     * Message indicating whether the test succeeded or failed.
     */
    public final String message;

    public TestStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
