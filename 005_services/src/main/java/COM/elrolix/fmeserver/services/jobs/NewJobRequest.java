/*
 * A holder with final fields for what a caller asks to run, read field by field by
 * JobsUtils.getTransformationRequest.
 */
package COM.elrolix.fmeserver.services.jobs;

import java.util.Map;

/**
 * A job to run: a workspace of a repository, its published parameters, and optionally the queue,
 * priority, description and time limits the job manager applies.
 */
public class NewJobRequest {
    public final String repository;
    public final String workspace;
    /**
     * May be null, in which case no published parameters are set on the request.
     */
    public final Map<String, String> publishedParameters;
    /**
     * Sent as the "tag" TM directive.
     */
    public final String queue;
    /**
     * Boxed so that null means not given. The Integer, Long and map fields here are likewise
     * skipped when null.
     */
    public final Integer priority;
    public final String description;
    /**
     * Sent as the "ttl" directive, and timeUntilCanceled as "ttc", each as decimal text.
     */
    public final Long timeToLive;
    public final Long timeUntilCanceled;
    public final Map<String, String> nmDirectives;

    public NewJobRequest(String repository, String workspace, Map<String, String> publishedParameters, String queue,
            Integer priority, String description, Long timeToLive, Long timeUntilCanceled,
            Map<String, String> nmDirectives) {
        this.repository = repository;
        this.workspace = workspace;
        this.publishedParameters = publishedParameters;
        this.queue = queue;
        this.priority = priority;
        this.description = description;
        this.timeToLive = timeToLive;
        this.timeUntilCanceled = timeUntilCanceled;
        this.nmDirectives = nmDirectives;
    }
}
