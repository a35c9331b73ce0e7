package COM.elrolix.fmeserver.dataaccess.metrics.models;

import java.util.Date;

/**
 * Immutable pairing of a time interval with its job count. The Date is stored as passed, so later
 * changes to it show here.
 */
public class JobCountIntervalJdbc {
    /**
     * The time interval
     */
    public final Date interval;

    /**
     * The number of jobs for this time interval.
     */
    public final long numJobs;

    /**
     * Constructor
     *
     * @param interval   The time interval
     * @param numJobs    The number of jobs for this time interval.
     */
    public JobCountIntervalJdbc(Date interval, long numJobs) {
        this.interval = interval;
        this.numJobs = numJobs;
    }
}
