package COM.elrolix.fmeserver.services.metrics;

/*
 * SUBMITTED is number of jobs submitted in the interval
 * STARTED is number of jobs started in the interval
 * FINISHED is number of jobs finished in the interval
 */
public enum JobCountType
{
    SUBMITTED,
    STARTED,
    FINISHED,
    /**
     * OVERLAP is routed to separate overlap DAO queries in MetricsService.
     */
    OVERLAP
}
