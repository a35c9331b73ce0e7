/*
 * The outcome of one job, built either from an id alone or from a transformation result. All
 * fields are public and final.
 */
package COM.elrolix.fmeserver.services.jobs;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMETransformationResult;

import java.util.Date;

/**
 * The outcome of a job. A result made from the job id alone has no status: the job has not
 * finished yet (or was only submitted).
 */
public class JobResult {
    public final long id;
    public final JobStatus status;
    public final String statusMessage;
    public final Date timeRequested;
    public final Date timeStarted;
    public final Date timeFinished;
    public final long numFeaturesOutput;
    public final int priority;
    public final String requesterHost;
    public final int requesterResultPort;

    /**
     * The id-only form sets status, message, times and requester host to null, and the feature
     * count, priority and port to 0. The null status is what marks the result as unfinished.
     */
    public JobResult(long id) {
        this(id, null, null, null, null, null, 0, 0, null, 0);
    }

    public JobResult(long id, JobStatus status, String statusMessage, Date timeRequested, Date timeStarted,
            Date timeFinished, long numFeaturesOutput, int priority, String requesterHost, int requesterResultPort) {
        this.id = id;
        this.status = status;
        this.statusMessage = statusMessage;
        this.timeRequested = timeRequested;
        this.timeStarted = timeStarted;
        this.timeFinished = timeFinished;
        this.numFeaturesOutput = numFeaturesOutput;
        this.priority = priority;
        this.requesterHost = requesterHost;
        this.requesterResultPort = requesterResultPort;
    }

    /**
     * Maps the result's stored status through JobStatus.fromJdbc and copies the other values
     * across unchanged.
     */
    public static JobResult fromTransformationResult(IFMETransformationResult result) throws FMEServerException {
        // The string form of NumFeaturesOutput is checked first, so a missing property gives 0
        // instead of being read by getLongProperty.
        return new JobResult(result.getID(),
                JobStatus.fromJdbc(result.getJobStatus()),
                result.getStatusMessage(),
                result.getTimeRequested(),
                result.getTimeStarted(),
                result.getTimeFinished(),
                // a job that has not finished, or failed, has no output count
                result.getStringProperty("NumFeaturesOutput") == null ? 0 : result.getLongProperty("NumFeaturesOutput"),
                result.getPriority(),
                result.getRequesterHost(),
                result.getRequesterResultPort());
    }
}
