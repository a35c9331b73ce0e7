/*
 * Exposes the transformation job REST endpoints under the "/jobs" path, turning each HTTP request
 * into a call on the jobs service and wrapping the result in a response model or status code.
 * Request enums and bodies are converted to service types with toService, and service results come
 * back through the models' fromService factories. Delete and submit requests first pass a
 * permission check on the authorization service, and job log reads call the jobs service's own log
 * check before any data is fetched. Class-level validation enforces the limit and offset bounds on
 * the paged endpoints, and batch submission collects one outcome per request instead of failing as
 * a whole.
 */
package COM.elrolix.webservices.fmerest4.jobs.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.fmeserver.services.jobs.JobsService;
import COM.elrolix.fmeserver.services.resources.SharedResourceFileInfo;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.MultiStatusResponseBuilder;
import COM.elrolix.webservices.fmerest4.jobs.models.JobLogLinePage;
import COM.elrolix.webservices.fmerest4.jobs.models.JobPage;
import COM.elrolix.webservices.fmerest4.jobs.models.JobRequestResponse;
import COM.elrolix.webservices.fmerest4.jobs.models.JobResponse;
import COM.elrolix.webservices.fmerest4.jobs.models.JobResultResponse;
import COM.elrolix.webservices.fmerest4.jobs.models.JobStatus;
import COM.elrolix.webservices.fmerest4.jobs.models.NewJobRequest;
import COM.elrolix.webservices.fmerest4.jobs.models.SourceType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.ContentDisposition;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Transformation Jobs REST API
 *
 */
@RestController
@RequestMapping("/jobs")
@Api(tags = {"jobs"})
@Validated
public class JobsController {

    // Used for permission checks by the delete endpoints and by every job submission through
    // runJobHelper; each check runs before the guarded service call.
    private final AuthorizationService authorizationService_;
    // Performs all job queries, log access, cancellation, deletion and submission; the controller
    // holds no job state of its own.
    private final JobsService jobsService_;
    // Used only to look up localized message text for the batch size errors in
    // ensureValidJobBatchSize.
    private final MessageLogger logger_;

    // All three collaborators are supplied by the constructor and stored in final fields, so they
    // cannot be swapped after the controller is built.
    public JobsController(AuthorizationService authorizationService,
                          JobsService jobsService,
                          MessageLogger logger) {
        authorizationService_ = authorizationService;
        jobsService_ = jobsService;
        logger_ = logger;
    }

    @ApiOperation(value = "Retrieve all jobs",
                  notes = "Retrieves the records for all jobs of the given status.",
                  response = JobPage.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The list of jobs is rendered in the response body."),
                           @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.")})
    @GetMapping(produces = {MediaType.APPLICATION_JSON_VALUE})
    public JobPage getJobs(@ApiParam(value = "Jobs matching any of the specified statuses will be returned.", required = true)
                           @RequestParam("status") List<JobStatus> status,
                           @ApiParam("If specified, only jobs run by the specified user will be returned.")
                           @RequestParam(value = "userName", required = false) String user,
                           @ApiParam(hidden = true)
                           @RequestParam(value = "exclude", required = false) String excludeField,
                           @ApiParam("If specified, only jobs run by the specified engine will be returned. Queued jobs cannot be filtered by engine.")
                           @RequestParam(value = "engineName", required = false) String engine,
                           @ApiParam("If specified, only jobs from the specified repository will be returned.")
                           @RequestParam(value = "repository", required = false) String repository,
                           @ApiParam("If specified along with repository, only jobs from the specified repository and workspace will be returned.")
                           @RequestParam(value = "workspace", required = false) String workspace,
                           @ApiParam("If specified, only jobs run by this source type will be returned.")
                           @RequestParam(value = "sourceType", required = false) SourceType sourceType,
                           @ApiParam("If specified along with source type, only jobs from the specified type with the specified id will be returned. " +
                                     "For Automations, the source id is the automation id. " +
                                     "For WorkspaceSubscriber, the source id is the name of the subscription. " +
                                     "For Scheduler, the source id is the category and name of the schedule separated by '/'. For example, 'Category/Name'.")
                           @RequestParam(value = "sourceID", required = false) String sourceID,
                           @ApiParam("Specifies the sort order of the result.  Prefix the property name with '+' to sort in ascending order or '-' to sort in " +
                                     "descending order.  For example, '+workspace' to sort by workspace name in ascending order.  " +
                                     "If the prefix is unspecified, the property will be sorted in ascending order.  " +
                                     "If no sorting parameter is specified, the result will be sorted by 'timeFinished' in descending order by default.  " +
                                     "Sorting is only supported on 'workspace'.")
                           @RequestParam(value = "sort", defaultValue = "", required = false) String sortField,
                           @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                           @Min(value = 0, message = "{LimitMinimumZero}")
                           @Max(value = 1000, message = "{LimitMaximum}")
                           @RequestParam(defaultValue = "100") long limit,
                           @ApiParam("Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return " +
                                     "results starting from the first entry.  If specified, 'limit' must also be specified.")
                           @Min(value = 0, message = "{OffsetMinimum}")
                           @RequestParam(defaultValue = "0") long offset) throws FMEServerException {
        // Each requested REST status is mapped to its service equivalent, keeping order and
        // duplicates, so "?status=running&status=queued" becomes a two-element service list.
        List<COM.elrolix.fmeserver.services.jobs.JobStatus> statuses = status.stream().map(JobStatus::toService).collect(Collectors.toList());
        // The optional sourceType is converted only when present, because calling toService on a
        // missing parameter would throw; the service page is then mapped item by item into
        // response models.
        List<JobResponse> jobs = jobsService_.getJobs(statuses, user, excludeField, engine, repository, workspace, null == sourceType ? null : sourceType.toService(), sourceID, sortField, limit, offset)
                                                .stream().map(JobResponse::fromService).collect(Collectors.toList());
        // The count query receives exactly the same filter, sort, limit and offset arguments as
        // the page query, so the reported total describes the same selection the page was drawn
        // from.
        long numJobs = jobsService_.getNumJobs(statuses, user, excludeField, engine, repository, workspace, null == sourceType ? null : sourceType.toService(), sourceID, sortField, limit, offset);
        // The page echoes back the limit and offset it was built with; with the defaults, a
        // request without paging parameters yields limit 100 and offset 0.
        return new JobPage(jobs, numJobs, limit, offset);
    }



    @ApiOperation(value = "Retrieve the job record according to the specified ID",
                  notes = "Given an ID, this retrieves the record for a job, regardless of whether it is queued, running or completed.",
                  response = JobResponse.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The specified job is rendered in the response body."),
                           @ApiResponse(code = 404, message = "The job does not exist.")})
    @GetMapping(value = "/{jobid}", produces = {MediaType.APPLICATION_JSON_VALUE})
    public JobResponse getJob(@ApiParam(value = "The ID of the job to return.", required = true)
                              @PathVariable long jobid) throws FMEServerException {
        // Any failure to find the job is left to the service, which throws FMEServerException; the
        // controller adds no lookup logic of its own.
        return JobResponse.fromService(jobsService_.getJob(jobid));
    }



    @ApiOperation(value = "Retrieve a job's request",
                  notes = "Given a job ID, retrieves the associated FME request object, including all directives and published parameters originally specified",
                  response = JobRequestResponse.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The job's request information is rendered in the response body."),
                           @ApiResponse(code = 404, message = "The job does not exist or does not contain request information.")})
    @GetMapping(value = "/{jobid}/request", produces = {MediaType.APPLICATION_JSON_VALUE})
    public JobRequestResponse getJobRequest(@ApiParam(value = "The ID of the job.", required = true)
                                            @PathVariable long jobid) throws FMEServerException {
        // The service record is converted directly, so the body holds whatever request directives
        // and parameters the service returns for this job.
        return JobRequestResponse.fromService(jobsService_.getJobRequest(jobid));
    }



    @ApiOperation(value = "Retrieve a job's result",
                  notes = "Given a job ID, retrieves the associated FME result object. Available only for completed jobs.",
                  response = JobResultResponse.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success. The job's result information is rendered in the response body."),
                           @ApiResponse(code = 202, message = "Long poll was specified but the timeout was reached. The job ID is rendered in the response body."),
                           @ApiResponse(code = 404, message = "The job does not exist or does not contain result information.")})
    @GetMapping(value = "/{jobid}/result", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Object> getJobResult(@ApiParam(value = "The ID of the job.", required = true)
                                       @PathVariable long jobid,
                                       @ApiParam(value = "Indicates that a response may be returned prior to job completion.")
                                       @RequestParam(value = "longPoll", defaultValue = "false", required = false) boolean longPoll) throws FMEServerException {

        // The longPoll flag is passed straight to the service, which decides whether to wait for
        // the job; the controller only inspects the converted result afterwards.
        JobResultResponse result = JobResultResponse.fromService(jobsService_.getJobResult(jobid, longPoll));
        // A result without a status is treated as unfinished and returned with 202 Accepted, so
        // clients can poll again with the same job ID.
        if (null == result.status) {
            return ResponseEntity.accepted().body(result);
        }

        // Any result that carries a status, including a failed one, is returned as 200 OK.
        return ResponseEntity.ok(result);
    }



    @ApiOperation(value = "Retrieve job log",
                  notes = "Downloads or retrieves in plaint text the log file of a job.")
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success.  The job log is downloaded or rendered in the response body."),
                           @ApiResponse(code = 404, message = "The job or log file does not exist.")})
    @GetMapping(value = "/{jobid}/log", produces = {MediaType.TEXT_PLAIN_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
    public ResponseEntity<StreamingResponseBody> getJobLog(@ApiParam(value = "The ID of the job.", required = true)
                                                           @PathVariable long jobid,
                                                           HttpServletRequest request) throws FMEServerException {
        // Authorization check
        jobsService_.checkJobLogAuthorization(jobid);

        // The log metadata supplies the byte size for Content-Length and the file name for the
        // download header; it is fetched only after the authorization check above has passed.
        SharedResourceFileInfo file = jobsService_.getJobLogInfo(jobid);

        boolean plaintextMediaType = MediaType.parseMediaTypes(request.getHeader("Accept")).stream()
                                              .anyMatch(type -> type.isCompatibleWith(MediaType.TEXT_PLAIN));

        // In both branches the body is a StreamingResponseBody, so jobsService_.getJobLog writes
        // the log into the response stream only after this method has returned, and Content-Length
        // comes from the earlier metadata, not from the bytes actually written.
        if (plaintextMediaType) {
            return ResponseEntity.ok()
                                 .contentLength(file.size)
                                 .contentType(MediaType.TEXT_PLAIN)
                                 .body(stream -> jobsService_.getJobLog(jobid, stream));
        }

        // The built header has the form attachment; filename="name", which tells the client to
        // save the log as a file instead of displaying it.
        String contentDisposition = ContentDisposition.builder("attachment").filename(file.name).build().toString();

        // This branch sends the same bytes as the plain-text branch, but labelled as an octet
        // stream with the attachment header added.
        return ResponseEntity.ok()
                             .contentLength(file.size)
                             .contentType(MediaType.APPLICATION_OCTET_STREAM)
                             .header("Content-Disposition", contentDisposition)
                             .body(stream -> jobsService_.getJobLog(jobid, stream));
    }



    @ApiOperation(value = "Retrieve parsed job log",
                  notes = "Retrieves the log file of a job parsed as JSON.",
                  response = JobLogLinePage.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success.  The job log is rendered in the response body."),
                           @ApiResponse(code = 404, message = "The job or log file does not exist.")})
    @GetMapping(value = "/{jobid}/log/parsed", produces = {MediaType.APPLICATION_JSON_VALUE})
    public JobLogLinePage getJobLogParsed(@ApiParam(value = "The ID of the job.", required = true)
                              @PathVariable long jobid,
                              @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                              @Min(value = 0, message = "{LimitMinimumZero}")
                              @Max(value = 1000, message = "{LimitMaximum}")
                              @RequestParam(defaultValue = "100") long limit,
                              @ApiParam("Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return " +
                              "results starting from the first entry.  If specified, 'limit' must also be specified.")
                              @Min(value = 0, message = "{OffsetMinimum}")
                              @RequestParam(defaultValue = "0") long offset,
                              @ApiParam("Filter by errors.")
                              @RequestParam(value = "error", defaultValue = "false") boolean errorFilter,
                              @ApiParam("Filter by warnings.")
                              @RequestParam(value = "warn", defaultValue = "false") boolean warningFilter,
                              @ApiParam("Filter by information.")
                              @RequestParam(value = "inform", defaultValue = "false") boolean informFilter,
                              @ApiParam("Specifies the sort order of the result.  Prefix the property name with '+' to sort in ascending order or '-' to sort in " +
                                       "descending order.  For example, use '+time' to sort by earliest logs first, and use '-time' to sort by latest log lines first. " +
                                       "If the prefix is unspecified, the property will be sorted in ascending order. " +
                                       "If no sorting parameter is specified, the result will be sorted by 'time' in ascending order by default.  " +
                                       "Sorting is only supported on 'time'.")
                              @RequestParam(value = "sort", defaultValue = "") String sortField) throws FMEServerException {

        // The authorization check runs before the parsed log is built, so an unauthorized caller
        // never causes the log to be read or parsed.
        jobsService_.checkJobLogAuthorization(jobid);

        // Filtering, sorting and paging happen in the service; limit and offset have already been
        // checked against the same bounds used by getJobs, 0 to 1000 with default 100, and at
        // least 0 with default 0.
        return JobLogLinePage.fromService(jobsService_.getParsedJobLog(jobid, errorFilter, warningFilter, informFilter, sortField, limit, offset));
    }



    @ApiOperation(value = "Remove jobs based on a list of IDs, an ID range, a maximum age parameter, or by user",
                  notes = "Allows removing jobs in multiple ways: Remove a list of specific jobs using 'id'; " +
                          "Remove a range of jobs using 'idmax' and 'idmin'; cull old completed jobs using 'maxage';" +
                          " or remove all jobs for a user.  Only one method is allowed to be used at a time. " +
                          "Job records are completely removed from the database.")
    @ApiResponses(value = {@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
                           @ApiResponse(code = 204, message = "Success.  The job, set of jobs, or job range was deleted.  The response body is empty.")})
    @DeleteMapping
    public ResponseEntity<Object> deleteJobs(@ApiParam("List of job IDs to delete.")
                                     @RequestParam(value = "id", required = false) List<Long> idList,
                                     @ApiParam("The minimum job ID in a range of jobs to delete.")
                                     @RequestParam(value = "idmin", required = false) Long idMin,
                                     @ApiParam("The maximum job ID in a range of jobs to delete.")
                                     @RequestParam(value = "idmax", required = false) Long idMax,
                                     @ApiParam("The maximum age (in seconds) of job records to keep.  Jobs that are older than the specified age are discarded.")
                                     @RequestParam(value = "maxage", required = false) Long maxAge,
                                     @ApiParam("If specified, only jobs run by the specified user will be deleted.")
                                     @RequestParam(value = "userName", required = false) String user) throws FMEServerException {

        // Deletion requires the TM_DELETE_JOBS permission in the Jobs category; a refused check
        // throws before any job record is touched.
        authorizationService_.authorizeCategory("Jobs", "TM_DELETE_JOBS");

        // Every selector is optional and passed through unchanged, so choosing between the ID
        // list, the ID range, the maximum age or the user, and rejecting invalid combinations, is
        // left to the service.
        jobsService_.deleteJobs(idList, idMin, idMax, maxAge, user);
        // A successful deletion returns 204 No Content with an empty body, whether or not any jobs
        // matched.
        return ResponseEntity.noContent().build();
    }



    @ApiOperation(value = "Remove a completed job",
                  notes = "Removes the job record from the database.")
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Success.  The job was removed.  The response body is empty."),
                           @ApiResponse(code = 404, message = "The specified job ID was not found.")})
    @DeleteMapping(value = "/{jobid}")
    public ResponseEntity<Object> deleteJob(@ApiParam(value = "The ID of the job to remove.", required = true)
                                    @PathVariable long jobid) throws FMEServerException {

        // The single-job delete requires the same category permission as the bulk delete.
        authorizationService_.authorizeCategory("Jobs", "TM_DELETE_JOBS");

        // A missing job is reported by the service throwing; the 204 below is reached only if the
        // call returns normally.
        jobsService_.deleteJob(jobid);
        return ResponseEntity.noContent().build();
    }



    @ApiOperation(value = "Cancel queued or running jobs based on a list of IDs, an ID range, or by user",
                  notes = "Allows cancelling jobs in multiple ways: Cancel a list of specific jobs using 'id'; Cancel a range of jobs using " +
                          "'idmax' and 'idmin'; or cancel all jobs for a user.  Only one method is allowed to be used at a time.  Jobs are cancelled, " +
                          "flagged as aborted, and moved to the completed section, but not removed from the database.  " +
                          "To completely remove jobs from the database, issue a second request to \"DELETE /jobs\".")
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Success.  The job, set of jobs, or job range was cancelled.  The response body is empty."),
                           @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.")})
    @PostMapping("/batch/cancel")
    public ResponseEntity<Object> cancelJobs(@ApiParam("List of job IDs to cancel.")
                                     @RequestParam(value = "id", required = false) List<Long> idList,
                                     @ApiParam(value = "The job status of the jobs to cancel. Only running or queued jobs may be cancelled.", allowableValues = "queued, running")
                                     @RequestParam(value = "status") JobStatus status,
                                     @ApiParam("The minimum job ID in a range of jobs to cancel.")
                                     @RequestParam(value = "idmin", required = false) Long idMin,
                                     @ApiParam("The maximum job ID in a range of jobs to cancel.")
                                     @RequestParam(value = "idmax", required = false) Long idMax,
                                     @ApiParam("If specified, only jobs run by the specified user will be cancelled.")
                                     @RequestParam(value = "userName", required = false) String user) throws FMEServerException {

        // The required status is converted to the service enum, and the selection parameters are
        // passed through untouched for the service to interpret; success returns 204 with no body.
        jobsService_.cancelJobs(idList, idMin, idMax, user, status.toService());
        return ResponseEntity.noContent().build();
    }



    @ApiOperation(value = "Cancel a running or queued job",
                  notes = "Cancels the job and marks it as aborted in the completed jobs section, but does not remove it from the database.  \" +\n" +
                          "         \"To completely remove a job, issue a second request to \\\"DELETE /< job id >\\\".")
    @ApiResponses(value = {@ApiResponse(code = 204, message = "Success.  The job was cancelled.  The response body is empty."),
                           @ApiResponse(code = 404, message = "The specified job ID was not found.")})
    @PostMapping("/{jobid}/cancel")
    public ResponseEntity<Object> cancelJob(@ApiParam(value = "The ID of the job to cancel.", required = true)
                                    @PathVariable long jobid) throws FMEServerException {
        // Success returns 204 No Content; cancelling an unknown job is reported by the service
        // throwing.
        jobsService_.cancelJob(jobid);
        return ResponseEntity.noContent().build();
    }



    @ApiOperation(value = "Submit a job to be run",
                  notes = "Submits a job to be run.  If sync is true, a response is not returned until the job completes, or the timeout has been reached. " +
                          "If sync is false, the ID of the running job is returned immediately, regardless of job status. " +
                          "Each published parameter contains a 'value' attribute that may contain either a list of items or a straightforward text value " +
                          "depending on the type of published parameter.  If published parameters are omitted, default values are provided by the workspace.  " +
                          "If any directives are omitted, the server assigns default values.",
                  response = JobResultResponse.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "Success.  The job transformation was submitted or completed successfully. The job ID or job result is rendered in the response body."),
                           @ApiResponse(code = 202, message = "The synchronous job transformation was submitted successfully but the timeout was reached. The job ID is rendered in the response body."),
                           @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or the job failed or was aborted."),
                           @ApiResponse(code = 404, message = "The workspace or repository does not exist.")})
    @PostMapping(consumes = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Object> runJob(@ApiParam("If true, the request will not return until the job is complete or the timeout has been reached.")
                                 @RequestParam(value = "sync", defaultValue = "false") boolean sync,
                                 @ApiParam(value = "The definition of the job request.", required = true)
                                 @Valid @RequestBody NewJobRequest jobRequest) throws FMEServerException {
        // The helper performs the authorization check and the submission; this method only chooses
        // the HTTP status from the converted result.
        JobResultResponse jobResult = runJobHelper(sync, jobRequest);
        // Only synchronous submissions are checked for failure, because an asynchronous result is
        // returned before the job has finished; a failed sync job is answered with 422.
        if (sync && jobResult.status == JobStatus.failure) {
            return ResponseEntity.unprocessableEntity().body(jobResult);
        }
        // A synchronous result without a status is treated as still running, which gives 202
        // Accepted carrying the job ID.
        if (sync && null == jobResult.status) {
            return ResponseEntity.accepted().body(jobResult);
        }
        // Every asynchronous submission ends here with 200, whatever its status field holds, as do
        // synchronous jobs that finished without failure.
        return ResponseEntity.ok(jobResult);
    }



    // Shared by runJob and runJobs, so single and batch submissions go through the same repository
    // permission check before reaching the service.
    private JobResultResponse runJobHelper(boolean sync, NewJobRequest jobRequest) throws FMEServerException {
        // The permission is checked on the repository named in the request body, and a refusal
        // throws before the job is converted or submitted.
        authorizationService_.authorizeResource("repository", jobRequest.repository, "JOB_REQUEST");
        // The sync flag selects the blocking or non-blocking service call; both results are
        // converted by the same fromService factory.
        if (sync) {
            return JobResultResponse.fromService(jobsService_.runJobSync(jobRequest.toService()));
        } else {
            return  JobResultResponse.fromService(jobsService_.runJobAsync(jobRequest.toService()));
        }
    }



    // ApiIgnore keeps this endpoint out of the generated Swagger documentation, although Spring
    // still maps it.
    @ApiIgnore
    @PostMapping(value = "/batch/run", consumes = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Object> runJobs(@Valid @RequestBody List<NewJobRequest> jobRequests) throws FMEServerException {
        // The size check runs before any job is submitted, so an empty or oversized batch is
        // rejected as a whole with nothing started.
        ensureValidJobBatchSize(jobRequests);

        // The builder collects one success or error entry per request, keyed by the request's
        // workspace name, and turns them into a single multi-status response.
        MultiStatusResponseBuilder responseBuilder = new MultiStatusResponseBuilder();
        // Requests are submitted one at a time in list order, and each is run asynchronously, so
        // the loop does not wait for any job to finish.
        for (NewJobRequest jobRequest :  jobRequests) {
            // A failure on one request is recorded and the loop continues, so earlier submissions
            // stay in place and later ones are still attempted.
            try {
                responseBuilder.addSuccess(jobRequest.workspace, runJobHelper(false, jobRequest));
            } catch (FMEServerException e) {
                // Checked service failures, including a refused permission check from
                // runJobHelper, are recorded against this request's workspace.
                responseBuilder.addFMEServerException(jobRequest.workspace, e);
            } catch (FMEServerRuntimeException e) {
                // A runtime wrapper is unwrapped to its cause before recording; any other
                // unchecked exception is not caught and ends the whole batch, leaving jobs already
                // submitted in place.
                responseBuilder.addFMEServerException(jobRequest.workspace, e.getCause());
            }
        }

        // The response combines every recorded success and error for the batch into one reply.
        return responseBuilder.buildResponse();
    }



    // Enforces the batch bounds of 1 to 500 requests, both failures carrying the unprocessable
    // request type with localized text from the message logger.
    private void ensureValidJobBatchSize(List<NewJobRequest> jobRequests) throws FMEServerException {
        // A missing body and an empty list are treated the same, since neither holds a job to run.
        if (null == jobRequests || jobRequests.isEmpty()) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResJobBatchNotSupplied));
        }

        // The limit is inclusive: a batch of 500 passes, while 501 requests are rejected before
        // any is submitted.
        if (jobRequests.size() > 500) {
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST, logger_.getMessage(MessageConstants.kResJobBatchExceedLimit));
        }
    }
}
