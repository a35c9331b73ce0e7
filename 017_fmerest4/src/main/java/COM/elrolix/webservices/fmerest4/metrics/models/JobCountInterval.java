/*
 * Holds one row of the job count response: an interval date and the number of jobs in it. It is
 * built only through fromService, which copies both fields from the service object of the same
 * simple name.
 */
package COM.elrolix.webservices.fmerest4.metrics.models;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

public class JobCountInterval {
  @ApiModelProperty(value = "Interval date", required = true)
  public final Date interval;

  @ApiModelProperty(value = "Number of jobs in the interval date", required = true)
  public final long numJobs;

  private JobCountInterval(Date interval, long numJobs) {
    this.interval = interval;
    this.numJobs = numJobs;
  }

  /**
   * The Date is shared with the service object rather than copied, so both hold the same instance.
   */
  public static JobCountInterval fromService(COM.elrolix.fmeserver.services.metrics.JobCountInterval jobCountInterval) {
    return new JobCountInterval(jobCountInterval.interval, jobCountInterval.numJobs);
  }

}
