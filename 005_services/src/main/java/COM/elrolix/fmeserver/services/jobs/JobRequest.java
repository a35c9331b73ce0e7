/*
 * An immutable record of the request a job was submitted with: its id, the repository and
 * workspace, and three maps of parameters and directives, stored as given without copying.
 */
package COM.elrolix.fmeserver.services.jobs;

import java.util.Map;

/**
 * The request a job was submitted with.
 */
public class JobRequest {
    public final long id;
    public final String repository;
    public final String workspace;
    public final Map<String, String> publishedParameters;
    /**
     * Values here are Object, unlike the String values of the other two maps.
     */
    public final Map<String, Object> tmDirectives;
    public final Map<String, String> nmDirectives;

    public JobRequest(long id, String repository, String workspace, Map<String, String> publishedParameters,
            Map<String, Object> tmDirectives, Map<String, String> nmDirectives) {
        this.id = id;
        this.repository = repository;
        this.workspace = workspace;
        this.publishedParameters = publishedParameters;
        this.tmDirectives = tmDirectives;
        this.nmDirectives = nmDirectives;
    }
}
