/*
 * Builds the immutable REST view of one service Job through fromService, copying each field and
 * turning the service status and source type into the lower-case REST enums. All fields are final
 * and set once in the private constructor, so a response is a snapshot of the job at conversion
 * time, apart from the Date objects, which are shared with the job.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import COM.elrolix.fmeserver.services.jobs.Job;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

public class JobResponse {
    @ApiModelProperty(value = "The ID of the job", required = true)
    public final long id;
    @ApiModelProperty(value = "The status of the job", required = true)
    public final JobStatus status;
    @ApiModelProperty("The description of the job")
    public final String description;
    @ApiModelProperty("The priority of the job")
    public final int priority;
    @ApiModelProperty("The queue the job was routed to")
    public final String queue;
    @ApiModelProperty("The repository of the workspace")
    public final String repository;
    @ApiModelProperty("The workspace the job runs")
    public final String workspace;
    @ApiModelProperty("The user who submitted the job")
    public final String userName;
    @ApiModelProperty("The engine that ran the job")
    public final String engineName;
    @ApiModelProperty("The host of the engine that ran the job")
    public final String engineHost;
    /**
     * The three Date fields hold the job's own Date objects, not copies.
     */
    @ApiModelProperty("When the job was queued")
    public final Date timeQueued;
    @ApiModelProperty("When the job started")
    public final Date timeStarted;
    @ApiModelProperty("When the job finished")
    public final Date timeFinished;
    @ApiModelProperty("What submitted the job (null if submitted directly)")
    public final SourceType sourceType;
    @ApiModelProperty("The ID of the job's source")
    public final String sourceID;
    @ApiModelProperty("The name of the job's source")
    public final String sourceName;
    /**
     * The three log counts are primitives and always carry a number; the three measurements below
     * are boxed Long and can be null.
     */
    @ApiModelProperty("The number of errors in the job log")
    public final long numErrors;
    @ApiModelProperty("The number of warnings in the job log")
    public final long numWarnings;
    @ApiModelProperty("The number of lines in the job log")
    public final long numLines;
    /**
     * cpuTime, peakMemUsage and elapsedTime are copied as boxed values, so a null on the job stays
     * null here.
     */
    @ApiModelProperty("The CPU time of the job, in milliseconds")
    public final Long cpuTime;
    @ApiModelProperty("The peak memory use of the job, in bytes")
    public final Long peakMemUsage;
    @ApiModelProperty("The elapsed time of the job, in milliseconds")
    public final Long elapsedTime;

    /**
     * Private, so fromService is the only way to build one.
     */
    private JobResponse(Job job) {
        this.id = job.id;
        this.status = JobStatus.fromService(job.status);
        this.description = job.description;
        this.priority = job.priority;
        this.queue = job.queue;
        this.repository = job.repository;
        this.workspace = job.workspace;
        this.userName = job.userName;
        this.engineName = job.engineName;
        this.engineHost = job.engineHost;
        this.timeQueued = job.timeQueued;
        this.timeStarted = job.timeStarted;
        this.timeFinished = job.timeFinished;
        this.sourceType = SourceType.fromService(job.sourceType);
        this.sourceID = job.sourceID;
        this.sourceName = job.sourceName;
        this.numErrors = job.numErrors;
        this.numWarnings = job.numWarnings;
        this.numLines = job.numLines;
        this.cpuTime = job.cpuTime;
        this.peakMemUsage = job.peakMemUsage;
        this.elapsedTime = job.elapsedTime;
    }

    public static JobResponse fromService(Job job) {
        return new JobResponse(job);
    }
}
