/*
 * Copies a service JobResult into an immutable REST response through fromService, converting the
 * status with JobStatus.fromService and passing the other fields, including the shared Date
 * objects, through unchanged.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import COM.elrolix.fmeserver.services.jobs.JobResult;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

public class JobResultResponse {
    @ApiModelProperty(value = "The ID of the job", required = true)
    public final long id;
    /**
     * JobStatus.fromService turns a null service status into null here, which is how an unfinished
     * job is reported.
     */
    @ApiModelProperty("The status of the finished job (null while the job has not finished)")
    public final JobStatus status;
    @ApiModelProperty("The status message of the job")
    public final String statusMessage;
    @ApiModelProperty("When the job was requested")
    public final Date timeRequested;
    @ApiModelProperty("When the job started")
    public final Date timeStarted;
    @ApiModelProperty("When the job finished")
    public final Date timeFinished;
    @ApiModelProperty("The number of features the job wrote")
    public final long numFeaturesOutput;
    @ApiModelProperty("The priority of the job")
    public final int priority;

    /**
     * Private, so instances come only from fromService.
     */
    private JobResultResponse(JobResult result) {
        this.id = result.id;
        this.status = JobStatus.fromService(result.status);
        this.statusMessage = result.statusMessage;
        this.timeRequested = result.timeRequested;
        this.timeStarted = result.timeStarted;
        this.timeFinished = result.timeFinished;
        this.numFeaturesOutput = result.numFeaturesOutput;
        this.priority = result.priority;
    }

    public static JobResultResponse fromService(JobResult result) {
        return new JobResultResponse(result);
    }
}
