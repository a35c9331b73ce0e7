/*
 * Static converters between storage, the core server and the service layer. Stored job records
 * become Job, JobRequest and JobResult objects, with the status mapped through JobStatus.fromJdbc,
 * which throws on a status it doesn't know. A NewJobRequest goes the other way, into a
 * transformation request that carries published parameters plus TM and NM directives. No state is
 * kept, so the methods can be called in any order.
 */
package COM.elrolix.fmeserver.services.jobs;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.dataaccess.jobs.models.JobJdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between the stored job records, the core server's transformation requests and
 * results, and the service models.
 */
public class JobsUtils {

    /**
     * The source name is looked up through the caller's function, given the source ID and type,
     * only when the type is not NONE and the source ID is non-empty. Otherwise the name stays
     * null. A null stored source type counts as NONE.
     */
    public static Job getJobFromJdbc(JobJdbc jdbc, BiFunction<String, SourceType, String> getSourceName) {
        SourceType sourceType = SourceType.fromJdbc(jdbc.sourceType);
        String sourceName = (sourceType == SourceType.NONE || jdbc.sourceID.isEmpty()) ? null
                : getSourceName.apply(jdbc.sourceID, sourceType);
        return new Job(jdbc.jobID,
                JobStatus.fromJdbc(jdbc.jobStatus),
                jdbc.description,
                jdbc.priority,
                jdbc.tag,
                jdbc.repositoryName,
                jdbc.workspaceName,
                jdbc.userID,
                jdbc.engineName,
                jdbc.engineHost,
                jdbc.engineMgrHost,
                jdbc.dateQueued,
                jdbc.dateStarted,
                jdbc.dateFinished,
                sourceType,
                jdbc.sourceID,
                sourceName,
                jdbc.numErrors,
                jdbc.numWarnings,
                jdbc.numLines,
                jdbc.cpuTime,
                jdbc.peakMemUsage,
                jdbc.elapsedTime);
    }

    /**
     * The request is stored as the engine request text; a job with none gives an empty request.
     */
    public static JobRequest getRequestFromJdbc(JobJdbc jdbc) throws FMEServerException {
        // A record without notification directives gets an empty map rather than null, on both
        // return paths below.
        Map<String, String> nmDirectives = jdbc.nmDirectives == null ? new HashMap<>() : jdbc.nmDirectives;
        // A stored engine request that is null or empty gives empty published parameters and TM
        // directives instead of parsed values.
        if (jdbc.request == null || jdbc.request.isEmpty()) {
            return new JobRequest(jdbc.jobID, jdbc.repositoryName, jdbc.workspaceName, new HashMap<>(), new HashMap<>(),
                    nmDirectives);
        }
        // Parses the stored engine request text back into a transformation request. Its published
        // parameters and TM directives fill the JobRequest, while the NM directives come from the
        // record, not from the text.
        FMETransformationRequest request =
                FMETransformationRequest.getTransformationRequestFromEngineRequest(jdbc.request);
        return new JobRequest(jdbc.jobID,
                jdbc.repositoryName,
                jdbc.workspaceName,
                request.getPublishedParameters(),
                ((IFMETransformationRequest) request).getTMDirectives(),
                nmDirectives);
    }

    /**
     * The stored result is the core server's response: the status message, then the result
     * properties as "name=value" lines, of which NumFeaturesOutput counts the features written.
     */
    public static JobResult getResultFromJdbc(JobJdbc jdbc) {
        // MULTILINE makes ^ and $ match at each line, so only a whole line such as
        // NumFeaturesOutput=42 counts, and only the first such line is read. A null result becomes
        // the text "null", which never matches, so it gives a count of 0, as does a result without
        // that line.
        Matcher count = Pattern.compile("^NumFeaturesOutput=(\\d+)$", Pattern.MULTILINE).matcher(String.valueOf(jdbc.result));
        // The status message is the text before the first newline, or the whole result when it has
        // no newline. For example, "Translation Successful\nNumFeaturesOutput=42" gives
        // "Translation Successful" and 42 features. A null result gives a null message.
        return new JobResult(jdbc.jobID,
                JobStatus.fromJdbc(jdbc.jobStatus),
                jdbc.result == null ? null : jdbc.result.split("\n")[0],
                jdbc.dateQueued,
                jdbc.dateStarted,
                jdbc.dateFinished,
                count.find() ? Long.parseLong(count.group(1)) : 0,
                jdbc.priority,
                jdbc.requesterResultHost,
                jdbc.requesterResultPort);
    }

    /**
     * The transformation request for a new job: its workspace, published parameters and the job
     * manager (TM) and notification (NM) directives it gives.
     */
    public static IFMETransformationRequest getTransformationRequest(NewJobRequest job) {
        // The request is built from the job's repository and workspace. Each optional setting
        // below is applied only when non-null, so unset ones leave the request as constructed.
        FMETransformationRequest request = new FMETransformationRequest(null, job.repository, job.workspace);
        if (job.publishedParameters != null) {
            // Copied into a new map so later changes to the caller's map don't reach the request.
            request.setPublishedParameters(new HashMap<>(job.publishedParameters));
        }
        IFMETransformationRequest transformationRequest = request;
        // Optional settings become TM directives by key: queue as "tag", timeToLive as "ttl",
        // timeUntilCanceled as "ttc". Numbers are sent as decimal text, so a priority of 5 goes as
        // "5".
        if (job.queue != null) {
            transformationRequest.setTMDirective("tag", job.queue);
        }
        if (job.priority != null) {
            transformationRequest.setTMDirective("priority", job.priority.toString());
        }
        if (job.description != null) {
            transformationRequest.setTMDirective("description", job.description);
        }
        if (job.timeToLive != null) {
            transformationRequest.setTMDirective("ttl", job.timeToLive.toString());
        }
        if (job.timeUntilCanceled != null) {
            transformationRequest.setTMDirective("ttc", job.timeUntilCanceled.toString());
        }
        // Notification directives are copied as a whole map, like the published parameters.
        if (job.nmDirectives != null) {
            transformationRequest.setNMDirectives(new HashMap<>(job.nmDirectives));
        }
        return transformationRequest;
    }
}
