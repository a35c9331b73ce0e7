package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.utility.string.QuoteDelimitedFormat;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.DetailLevelRequested;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Result;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.examples.TransformationManagerExampler;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.EnumerateJobsVisitor;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.RemoveJobVisitor;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.Section;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Exposes the job records held by the server, whether queued, running or completed, along with
 * their transformation requests, results and log files.
 */
@Api(value = "", description = "Jobs")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class JobsResource {
    // Injected by the JAX-RS runtime through @Context; every job lookup, log download and removal
    // below goes through this connection.
    @Context
    private CoreConnection conn;

    // Only get reads this, to choose between the shallow record and the one that carries workspace
    // details.
    @Context
    private DetailLevelRequested detail;

    // Used only by log, to look up the temporary store that holds downloaded log files.
    @Context
    private ResourceContext context;

    /**
     * Reads the jobs from a particular section.
     *
     * @param section
     *      The job section from which to retrieve jobs.  State must be completed, running or queued.
     * @param nOffset The optional paging offset, -1 for no limits
     * @param nLimit The optional item limit, -1 for no limits
     *
     * @return Response
     */
    @GET
    @Path("/{section : completed|running|queued}")
    @ApiOperation(
        value = "Retrieve all completed, running, or queued jobs",
        response = Job.class,
        responseContainer = "Array",
        exampleGenerator = TransformationManagerExampler.class,
        notes = "Retrieves the records for all completed jobs, all currently running jobs, or all jobs waiting in the queue."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "Success.  The list of jobs is rendered in the response body."),
    })
    public Response list(
        @ApiParam("The job section from which to retrieve jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'.") @PathParam("section") Section section,
        @ApiParam("Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset.") @QueryParam("offset") @DefaultValue("-1") int nOffset,
        @ApiParam("Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter.") @QueryParam("limit") @DefaultValue("-1") int nLimit) 
        throws FMEServerException
    {
        // Offset and limit go into the directives unchanged, so the -1 defaults are passed on as
        // they are; this method does no paging of its own.
        EnumerateJobsVisitor visitor = new EnumerateJobsVisitor(conn, DirectivesBuilder.start().jobLimit(nOffset,nLimit).build());
        // The section decides which visitor callback runs; the records are read from the visitor
        // afterwards, so this call must come before the response is built.
        section.accept(visitor);
        return Response.ok(visitor.jobs).build();
    }

     /**
     * Retrieve the job record according to the specified ID
     * 
     * @param nJobID The ID of the job to return
     */
    @GET
    @Path("/id/{jobid}")
    @ApiOperation(
        value = "Retrieve the job record according to the specified ID",
        response = Job.class,
        exampleGenerator = TransformationManagerExampler.class,
        notes = "Given an ID, this retrieves the record for a transformation job, regardless of whether it is queued, running or completed."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The job does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The specified job is rendered in the response body."),
    })
    public Response get(@ApiParam("The ID of the job to return.") @PathParam("jobid") long nJobID) throws FMEServerException {
        // Only the high detail level includes the workspace information in the job record.
        final Job entity;
        // Any level other than high, including low, gets the shallow record, which skips the
        // repository and workspace lookups.
        switch (detail.level) {
            case high :
                entity = acquireDeepJob(nJobID);
                break;
            case low :
            default  :
                entity = acquireShallowJob(nJobID);
                break;
        }
        return Response.ok(entity).build();
    }

    /**
     * Retrieve a job's transformation request
     * 
     * @param nJobID The ID of the job
     */
    @GET
    @Path("/id/{jobid}/request")
    @ApiOperation(
        value = "Retrieve a job's transformation request",
        response = Request.class,
        exampleGenerator = TransformationManagerExampler.class,
        notes = "Given a job ID, retrieves the associated FME transformation request object, including all directives and published parameters originally specified"
    )
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The job does not exist or does not contain request information.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job's request information is rendered in the response body."),
    })
    public Response request(@ApiParam("The ID of the job.") @PathParam("jobid") long nJobID) throws FMEServerException {
        // A missing job already throws a 404 inside acquireDeepJob, so a null here means the job
        // exists but has no request; that case gets its own 404 message.
        final Request request = acquireDeepJob(nJobID).getRequest();
        if (request != null) {
            return Response.ok(request).build();
        }
        throw new NotFoundException(MessageFormat.format("The requested job for id \"{0}\" does not contain request information", nJobID), Long.toString(nJobID));
    }

    /**
     * Retrieve a job's transformation result
     * 
     * @param nJobID The ID of the job
     */
    @GET
    @Path("/id/{jobid}/result")
    @ApiOperation(
        value = "Retrieve a job's transformation result",
        response = Result.class,
        exampleGenerator = TransformationManagerExampler.class,
        notes = "Given a job ID, retrieves the associated FME transformation result object.  Available only for completed jobs."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The job does not exist or does not contain result information.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job's result information is rendered in the response body."),
    })
    public Response result(@ApiParam("The ID of the job.") @PathParam("jobid") long nJobID) throws FMEServerException {
        // An unknown ID throws inside acquireShallowJob; a job with no result, such as one not yet
        // completed, falls through to the 404 below.
        final Result result = acquireShallowJob(nJobID).getResult();
        if (result != null) {
            return Response.ok(result).build();
        }
        throw new NotFoundException(MessageFormat.format("The requested job for id \"{0}\" does not contain result information", nJobID), Long.toString(nJobID));
    }

    /**
     * Retrieve a job's transformation log file.
     *
     * <p>Downloads the transformation log file into a temporary file, then streams its contents back to the user.</p>
     * 
     * @param nJobID The ID of the job
     */
    @GET
    @Path("/id/{jobid}/log")
    @ApiOperation(
        value = "Download job log file",
        notes = "Downloads the transformation log file of a job. This web page will only display the response body instead of downloading the file, REST clients should inspect the Content-Disposition header and handle the download.",
        produces = "text/plain",
        exampleGenerator = TransformationManagerExampler.class
    )
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The job or log file does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 406, message = "The accepted media type must be \"text/plain\"."),
        @ApiResponse(code = 200, message = "Success.  The job transformation log is downloaded."),
    })
    @Produces("text/plain")
    public Response log(@ApiParam("The ID of the job.") @PathParam("jobid") long nJobID) throws IOException, FMEServerException {
        // The log is first copied into a temporary file named "job-<id>.log" under "logfiles", and
        // that file is then streamed back.
        final LogFilesTemporaryFileStore logstore = (LogFilesTemporaryFileStore) context.getResource(LogFilesTemporaryFileStore.class);
        final UniqueResource frsrc = logstore.acquireResource("logfiles", "job-" + nJobID + ".log");
        // A false result is reported as a missing log, before any stream is opened.
        if (!conn.getLogFile(nJobID, frsrc.getFile().getAbsolutePath())) {
            throw new NotFoundException(MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        }
        // The file is opened now, while the request is still being handled, but it is read later,
        // when the runtime calls write.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());
        // The file stream is closed once its contents have been written to the response.
        StreamingOutput stream = new StreamingOutput() {
            public void write(OutputStream output) throws IOException, WebApplicationException {
                try {
                    // copyLarge copies in chunks and counts in a long, so logs larger than 2 GB
                    // are streamed without being held in memory.
                    IOUtils.copyLarge(fin, output);
                } finally {
                    // Closing in finally releases the file handle even if the copy fails partway,
                    // for example when the client disconnects.
                    IOHelper.closeNoisily(fin);
                }
            }
        };
        return Response.ok(stream).build();
    }

    /**
     * Remove a job
     *
     * <p>Apply the following logic when responding to a DELETE request.</p>
     *
     * <ul>
     *      <li>
     *          <p>Test for the existence of the job specified by its ID; throw exception to displays a
     *              meaningful 404 response.</p>
     *      </li>
     *      <li>
     *          <p>Invoke the request to remove the job corresponding to its ID from the given section.</p>
     *      </li>
     * </ul>
     *
     * <p>On success a 204 No Content response is returned.</p>
     *
     * @param section The job section from which to remove jobs.  State must be of completed, running or queued.
     * @param nJobID The ID of the job to remove
     */
    @DELETE
    @Path("/{section : completed|running|queued}/{jobid}")
    @ApiOperation(
        value = "Remove a job",
        exampleGenerator = TransformationManagerExampler.class,
        notes = "The behavior of this method depends on the state of the specified job.  If the job is completed, this method removes the record from the database.  For queued or running jobs, this method cancels the job and marks it as aborted in the completed jobs section, but does not remove it from the database.  To completely remove a job using this API, issue two DELETE requests, first to \"/running/< job id >\" or \"/queued/< job id >\" and second to \"/completed/< job id >\"."
    )
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "The specified job ID was not found.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job was removed.  The response body is empty."),
    })
    public Response remove(
        @ApiParam("The job section from which to remove jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'.") @PathParam("section") Section section,
        @ApiParam("The ID of the job to remove.") @PathParam("jobid") long nJobID)
        throws FMEServerException
    {
        // Runs before the visitor so that an unknown ID gives a 404 before any removal is
        // attempted; the returned record is discarded.
        acquireShallowJob(nJobID);  // Test for existence and throw the exception if it does not
        RemoveJobVisitor visitor = new RemoveJobVisitor(conn, nJobID);
        // According to the operation notes, the completed section deletes the record, while
        // running or queued cancels the job, so two calls are needed to remove it fully.
        section.accept(visitor);
        // Every section returns 204 with an empty body.
        return Response.noContent().build();
    }

    // Builds the record without workspace details. A null from Job.create is treated as a missing
    // job and becomes a 404.
    private Job acquireShallowJob(long nJobID) throws FMEServerException {
        final Job job = Job.create(conn.getJob(nJobID));
        if (job == null) {
            throw new NotFoundException(MessageFormat.format("The job for ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        }
        return job;
    }

    // Adds workspace details when the repository and workspace can be resolved, and otherwise
    // falls back to the shallow form, so an unresolvable workspace does not fail the request.
    private Job acquireDeepJob(long nJobID) throws FMEServerException {
        final IFMEJob original = conn.getJob(nJobID);
        final IFMEWorkspace ws = extractWorkspace(original);
        final Job job;
        if (ws != null) {
            job = Job.create(original, ws);
        }
        else {
            job = Job.create(original);
        }
        // Also catches a null job from getJob, because extractWorkspace returns null for it rather
        // than throwing.
        if (job == null) {
            throw new NotFoundException(MessageFormat.format("The job for ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        }
        return job;
    }

    // Returns null for a null job or an unknown repository. The workspace path is quote-decoded
    // before it is split into components.
    private IFMEWorkspace extractWorkspace(IFMEJob job) throws FMEServerException {
        if (job != null) {
            final String sWorkspacePath = QuoteDelimitedFormat.decode(job.getTransformationRequest().getWorkspacePath());
            final Pather pathWorkspace = Pather.of(sWorkspacePath);
            IFMEWorkspace ws = null;
            // The first path component names the repository, the last the workspace.
            IFMERepository repo = conn.getRepository(pathWorkspace.component[0]);
            if (repo != null) {
                ws = repo.getWorkspace(pathWorkspace.leaf());
            }
            return ws;
        }
        return null;
    }
}
