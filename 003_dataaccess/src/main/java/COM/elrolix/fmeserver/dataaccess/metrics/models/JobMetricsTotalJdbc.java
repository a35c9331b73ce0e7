package COM.elrolix.fmeserver.dataaccess.metrics.models;

/**
 * Immutable set of summed job metrics. The four longs are stored as given, with no unit conversion
 * or validation, so their units are whatever the producing query supplies.
 */
public class JobMetricsTotalJdbc {
    /**
     * Total elapsed time metric
     */
    public final long totalElapsedTime;
    /**
     * Total CPU time metric
     */
    public final long totalCPUTime;
    /**
     * Total Peak Memory metric
     */
    public final long totalPeakMemUsage;
    /**
     * Total Runs metric
     */
    public final long totalRuns;

    /**
     * Constructor
     *
     * @param totalElapsedTime    Total elapsed time metric
     * @param totalCPUTime        Total CPU time metric
     * @param totalPeakMemUsage   Total Peak Memory metric
     * @param totalRuns           Total Runs metric
     */
    public JobMetricsTotalJdbc(long totalElapsedTime, long totalCPUTime, long totalPeakMemUsage, long totalRuns) {
        this.totalElapsedTime = totalElapsedTime;
        this.totalCPUTime = totalCPUTime;
        this.totalPeakMemUsage = totalPeakMemUsage;
        this.totalRuns = totalRuns;
    }
}
