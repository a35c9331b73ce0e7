package COM.elrolix.fmeserver.dataaccess.schedules.models;

import java.sql.Timestamp;
import java.util.UUID;

/**
 * The data object containing parameters from an individual row in the schedule
 * table
 */
public class ScheduleRow {

    /**
     * The category_ to which this row belongs
     */
    public final String category_;

    /**
     * The name of this row
     */
    public final String name_;

    /**
     * True if the schedule should be enabled
     */
    public final boolean isEnabled_;

    /**
     * The name of the owner of this row
     */
    public final String ownerName_;

    /**
     * The id of the owner of this row
     */
    public final UUID ownerId_;

    /**
     * The startTime_ of this schedule
     */
    public final Timestamp startTime_;

    /**
     * The endTime_ of this schedule
     */
    public final Timestamp endTime_;

    /**
     * The cron expression used by this schedule if using Cron
     */
    public final String cronExpression_;

    /**
     * The unit of time used as part of the repeat interval
     */
    public final String intervalUnit_;

    /**
     * The number of intervalUnit_s to wait before running again
     */
    public final int repeatInterval_;

    /**
     * The type of 'trigger' to use when running the schedule
     */
    public final int type_;

    /**
     * The description_ assigned to the row
     */
    public final String description_;

    /**
     * The name of the user who performed the last update, if any
     */
    public final String userName_;

    /**
     * The id of the user who performed the last update, if any
     */
    public final UUID userId_;

    /**
     * The requested text of the transformation
     */
    public final String taskRequest_;

    /**
     * If set to True, fme server will skip the job if it is running
     */
    public final boolean skipIfJobRunning_;

    /**
     * The elapsed time recorded for this resource
     */
    public final long elapsedTime_;

    /**
     * The most recent tally of the time to use the CPU for this resource
     */
    public final long cpuTime_;

    /**
     * The most recent tally of the memory used by this resource
     */
    public final long peakMemoryUsage_;

    /**
     * The total number of runs of this resource
     */
    public final long totalRuns_;

    /**
     * Stores every argument as given, with no checks or copies; null is accepted for all reference
     * fields, and the Timestamps stay shared with the caller.
     */
    public ScheduleRow(String category, String name, boolean isEnabled, String ownerName, UUID ownerId,
            Timestamp startTime, Timestamp endTime, String cronExpression, String intervalUnit, int repeatInterval,
            int type, String description, String userName, UUID userId, String transformationRequest,
            boolean skipIfJobRunning, long elapsedTime, long cpuTime, long peakMemoryUsage, long totalRuns) {
        category_ = category;
        name_ = name;
        isEnabled_ = isEnabled;
        ownerName_ = ownerName;
        ownerId_ = ownerId;
        startTime_ = startTime;
        endTime_ = endTime;
        cronExpression_ = cronExpression;
        intervalUnit_ = intervalUnit;
        repeatInterval_ = repeatInterval;
        type_ = type;
        description_ = description;
        userName_ = userName;
        userId_ = userId;
        // The transformationRequest argument is the one kept as taskRequest_.
        taskRequest_ = transformationRequest;
        skipIfJobRunning_ = skipIfJobRunning;
        elapsedTime_ = elapsedTime;
        cpuTime_ = cpuTime;
        peakMemoryUsage_ = peakMemoryUsage;
        totalRuns_ = totalRuns;
    }

    /**
     * Statistics-only row: only category, name, elapsed time and run count are real. The flags are
     * false, references null, and repeatInterval_, type_, cpuTime_ and peakMemoryUsage_ hold -1,
     * so readers of such rows must not treat those as schedule or usage data.
     */
    public ScheduleRow(String category, String name, long elapsedTime, long totalRuns) {
        this(category, name, false, null, null, null, null, null, null, -1, -1, null, null, null, null, false,
                elapsedTime, -1, -1, totalRuns);
    }

}
