/*
 * An immutable job record whose public final fields are set once by a 23-argument constructor.
 * Nothing is validated or copied, so the Date objects stay shared with whoever passed them in.
 */
package COM.elrolix.fmeserver.services.jobs;

import java.util.Date;

/**
 * A job record: queued, running or finished.
 */
public class Job {
    public final long id;
    public final JobStatus status;
    public final String description;
    public final int priority;
    public final String queue;
    public final String repository;
    public final String workspace;
    public final String userName;
    public final String engineName;
    public final String engineHost;
    public final String engineMgrHost;
    public final Date timeQueued;
    public final Date timeStarted;
    public final Date timeFinished;
    public final SourceType sourceType;
    public final String sourceID;
    public final String sourceName;
    /**
     * The three counts are primitives, so they always hold a number, unlike the boxed measurements
     * below.
     */
    public final long numErrors;
    public final long numWarnings;
    public final long numLines;
    /**
     * cpuTime, peakMemUsage and elapsedTime are boxed and may be null, unlike the primitive counts
     * above.
     */
    public final Long cpuTime;
    public final Long peakMemUsage;
    public final Long elapsedTime;

    /**
     * Arguments follow field order. Seven String parameters run from queue to engineMgrHost, then
     * three Dates, then two Strings after sourceType, then three longs and three Longs. A swapped
     * argument of the same type compiles without any error, so callers must keep this exact order.
     */
    public Job(long id, JobStatus status, String description, int priority, String queue, String repository,
            String workspace, String userName, String engineName, String engineHost, String engineMgrHost,
            Date timeQueued, Date timeStarted, Date timeFinished, SourceType sourceType, String sourceID,
            String sourceName, long numErrors, long numWarnings, long numLines, Long cpuTime, Long peakMemUsage,
            Long elapsedTime) {
        this.id = id;
        this.status = status;
        this.description = description;
        this.priority = priority;
        this.queue = queue;
        this.repository = repository;
        this.workspace = workspace;
        this.userName = userName;
        this.engineName = engineName;
        this.engineHost = engineHost;
        this.engineMgrHost = engineMgrHost;
        this.timeQueued = timeQueued;
        this.timeStarted = timeStarted;
        this.timeFinished = timeFinished;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
        this.sourceName = sourceName;
        this.numErrors = numErrors;
        this.numWarnings = numWarnings;
        this.numLines = numLines;
        this.cpuTime = cpuTime;
        this.peakMemUsage = peakMemUsage;
        this.elapsedTime = elapsedTime;
    }
}
