/*
 * Copies a service JobRequest into an immutable response of the job's id, workspace location,
 * published parameters and the job manager and notification directives.
 */
package COM.elrolix.webservices.fmerest4.jobs.models;

import COM.elrolix.fmeserver.services.jobs.JobRequest;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

public class JobRequestResponse {
    @ApiModelProperty(value = "The ID of the job", required = true)
    public final long id;
    @ApiModelProperty("The repository of the workspace")
    public final String repository;
    @ApiModelProperty("The workspace the job runs")
    public final String workspace;
    @ApiModelProperty("The published parameters the job was submitted with")
    public final Map<String, String> publishedParameters;
    @ApiModelProperty("The job manager directives of the request")
    public final Map<String, Object> tmDirectives;
    @ApiModelProperty("The notification directives of the request")
    public final Map<String, String> nmDirectives;

    /**
     * Private, so instances come only from fromService.
     */
    private JobRequestResponse(JobRequest request) {
        this.id = request.id;
        this.repository = request.repository;
        this.workspace = request.workspace;
        // The three maps are assigned, not copied, so this response shares the request's map
        // objects and a later change to them shows through.
        this.publishedParameters = request.publishedParameters;
        this.tmDirectives = request.tmDirectives;
        this.nmDirectives = request.nmDirectives;
    }

    public static JobRequestResponse fromService(JobRequest request) {
        return new JobRequestResponse(request);
    }
}
