/*
 * Turns summed job run totals from the data-access layer into per-run averages and a CPU
 * percentage. toService does the arithmetic, and the constructor only stores the results.
 */
package COM.elrolix.fmeserver.services.metrics;

import COM.elrolix.fmeserver.dataaccess.metrics.models.JobMetricsTotalJdbc;

public class JobMetricsAvg
{
    public final long avgElapsedTime;
    public final long avgCpuTime;
    public final long avgPeakMemUsage;
    public final long totalRuns;
    public final double avgCPUPct;

    public JobMetricsAvg(final long avgElapsedTime, final long avgCPUTime, final long avgPeakMemUsage, final long totalRuns, final double avgCPUPct)
    {
        this.avgElapsedTime = avgElapsedTime;
        this.avgCpuTime = avgCPUTime;
        this.avgPeakMemUsage = avgPeakMemUsage;
        this.totalRuns = totalRuns;
        this.avgCPUPct = avgCPUPct;
    }

    public static JobMetricsAvg toService(final JobMetricsTotalJdbc metricsTotal) {
        final long numRuns = metricsTotal.totalRuns;
        // Integer division truncates, so total elapsed 1001 over 2 runs gives 500. The zero-runs
        // guard, repeated for all three averages, yields 0 instead of an ArithmeticException.
        final long avgElapsedTime = (numRuns == 0 ? 0 : metricsTotal.totalElapsedTime / numRuns);
        final long avgCpuTime = (numRuns == 0 ? 0 : metricsTotal.totalCPUTime / numRuns);
        final long avgMem = (numRuns == 0 ? 0 : metricsTotal.totalPeakMemUsage / numRuns);
        // Uses the already truncated averages, so 250 CPU over 500 elapsed gives 50.0. A zero
        // average elapsed time gives 0.0 instead of NaN or infinity.
        final double cpuPct = (avgElapsedTime > 0 ? (double)avgCpuTime / (double)avgElapsedTime * 100.0 : 0.0);
        return new JobMetricsAvg(avgElapsedTime, avgCpuTime, avgMem, numRuns, cpuPct);
    }
}
