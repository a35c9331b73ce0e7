/*
 * Immutable pair of an interval date and the number of jobs counted for it, built from a
 * data-access row by toService.
 */
package COM.elrolix.fmeserver.services.metrics;

import COM.elrolix.fmeserver.dataaccess.metrics.models.JobCountIntervalJdbc;

import java.util.Date;

public class JobCountInterval
{
    public final Date interval;
    public final long numJobs;

    public JobCountInterval(final Date interval, final long numJobs)
    {
        this.interval = interval;
        this.numJobs = numJobs;
    }

    /**
     * Copies both fields from the row as they are; the Date reference is shared with the row, not
     * cloned.
     */
    public static JobCountInterval toService(final JobCountIntervalJdbc dao)
    {
        return new JobCountInterval(dao.interval, dao.numJobs);
    }
}
