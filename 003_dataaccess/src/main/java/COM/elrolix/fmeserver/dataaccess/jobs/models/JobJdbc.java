/*
 * Holds one job row as an immutable value. Every field is public and final and is set once by the
 * single constructor, so a reader gets a fixed snapshot of the job's queue, timing, routing,
 * source and result data. The constructor accepts java.sql.Timestamp for the three dates and
 * stores them in java.util.Date fields. This works because Timestamp is a subclass of Date.
 */
package COM.elrolix.fmeserver.dataaccess.jobs.models;

import COM.elrolix.fmeserver.api.IFMEServerAPIConstants;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.management.distributed.FMEEngineType;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class JobJdbc {

    public final long jobID;
    /**
     * Declared as Date, but the object stored is the Timestamp passed to the constructor.
     * Comparing it with equals against a plain Date therefore follows Timestamp's rules, which
     * treat a non-Timestamp as unequal.
     */
    public final Date dateQueued;
    public final long dateQueuedHash;
    public final Date dateStarted;
    public final Date dateFinished;
    public final IFMEServerAPIConstants.FMEServerJobStatus jobStatus;
    public final String description;
    public final int numRetries;
    public final String keyword;
    public final String request;
    public final int priority;
    public final long ttl;
    public final long ttc;
    public final boolean rtc;
    public final String tag;
    /**
     * final fixes only the reference. The map is stored exactly as passed, so any later change the
     * caller makes to that map is visible through this field.
     */
    public final Map<String,String> nmDirectives;
    public final String result;
    public final int requesterResultPort;
    public final String requesterResultHost;
    public final String engineName;
    public final String engineHost;
    public final String engineMgrHost;
    public final String userID;
    public final IFMETransformationRequest.ResultMode resultMode;
    public final String contextID;
    public final String repositoryName;
    public final String workspaceName;
    public final SourceType sourceType;
    public final String sourceID;
    public final FMEEngineType engineType;
    /**
     * The three usage figures are boxed Long and may be null, unlike the primitive counters below,
     * which always hold a number.
     */
    public final Long elapsedTime;
    public final Long cpuTime;
    public final Long peakMemUsage;
    public final long numLines;
    public final long numWarnings;
    public final long numErrors;

    /**
     * Arguments are assigned straight to fields with no checks or conversion. Because of the long
     * positional list, a caller who swaps two neighbouring values of the same type, such as ttl
     * and ttc, gets no compile error.
     */
    public JobJdbc(long jobID, Timestamp dateQueued, long dateQueuedHash, Timestamp dateStarted, Timestamp dateFinished, IFMEServerAPIConstants.FMEServerJobStatus jobStatus, String description, int numRetries, String keyword, String request, int priority, long ttl, long ttc, boolean rtc, String tag, Map<String,String> nmDirectives, String result, int requesterResultPort, String requesterResultHost, String engineName, String engineHost, String engineMgrHost, String userID, IFMETransformationRequest.ResultMode resultMode, String contextID, String repositoryName, String workspaceName, SourceType sourceType, String sourceID, FMEEngineType engineType, Long elapsedTime, Long cpuTime, Long peakMemUsage, long numLines, long numWarnings, long numErrors) {
        this.jobID = jobID;
        this.dateQueued = dateQueued;
        this.dateQueuedHash = dateQueuedHash;
        this.dateStarted = dateStarted;
        this.dateFinished = dateFinished;
        this.jobStatus = jobStatus;
        this.description = description;
        this.numRetries = numRetries;
        this.keyword = keyword;
        this.request = request;
        this.priority = priority;
        this.ttl = ttl;
        this.ttc = ttc;
        this.rtc = rtc;
        this.tag = tag;
        this.nmDirectives = nmDirectives;
        this.result = result;
        this.requesterResultPort = requesterResultPort;
        this.requesterResultHost = requesterResultHost;
        this.engineName = engineName;
        this.engineHost = engineHost;
        this.engineMgrHost = engineMgrHost;
        this.userID = userID;
        this.resultMode = resultMode;
        this.contextID = contextID;
        this.repositoryName = repositoryName;
        this.workspaceName = workspaceName;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
        this.engineType = engineType;
        this.elapsedTime = elapsedTime;
        this.cpuTime = cpuTime;
        this.peakMemUsage = peakMemUsage;
        this.numLines = numLines;
        this.numWarnings = numWarnings;
        this.numErrors = numErrors;
    }
}
