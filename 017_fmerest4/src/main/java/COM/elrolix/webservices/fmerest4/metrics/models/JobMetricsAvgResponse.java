/*
 * Carries the averaged job metrics returned by the /jobs endpoint as public final fields;
 * fromService copies each field one to one from the service's JobMetricsAvg.
 */
package COM.elrolix.webservices.fmerest4.metrics.models;

import COM.elrolix.fmeserver.services.metrics.JobMetricsAvg;

import io.swagger.annotations.ApiModelProperty;

public class JobMetricsAvgResponse {
  @ApiModelProperty(value = "Average elapsed time", required = true)
  public final long avgElapsedTime;

  @ApiModelProperty(value = "Average CPU time", required = true)
  public final long avgCpuTime;

  @ApiModelProperty(value = "Average peak memory usage", required = true)
  public final long avgPeakMemUsage;

  @ApiModelProperty(value = "Total number of jobs", required = true)
  public final long totalRuns;

  @ApiModelProperty(value = "Average CPU percentage", required = true)
  public final double avgCpuPct;

  /**
   * Argument order matters, because the first four values are all long and a swap would still
   * compile. The last one, the CPU percentage, is the only double.
   */
  public JobMetricsAvgResponse(long avgElapsedTime, long avgCpuTime, long avgPeakMemUsage, long totalRuns, double avgCPUPct) {
    this.avgElapsedTime = avgElapsedTime;
    this.avgCpuTime = avgCpuTime;
    this.avgPeakMemUsage = avgPeakMemUsage;
    this.totalRuns = totalRuns;
    avgCpuPct = avgCPUPct;
  }

  /**
   * Reads the service's avgCPUPct field into this model's avgCpuPct, so the JSON name differs only
   * in case.
   */
  public static JobMetricsAvgResponse fromService(COM.elrolix.fmeserver.services.metrics.JobMetricsAvg metrics) {
    return new JobMetricsAvgResponse(metrics.avgElapsedTime, metrics.avgCpuTime, metrics.avgPeakMemUsage, metrics.totalRuns, metrics.avgCPUPct);
  }
}
