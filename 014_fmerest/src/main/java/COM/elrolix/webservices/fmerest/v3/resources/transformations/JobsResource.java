/*
 * Exposes job records over HTTP: listing jobs by section, fetching a single job with its request,
 * result or log, and removing or cancelling jobs. The section path segment arrives as a Section
 * value, and each operation builds a visitor and hands it to section.accept. The Section then
 * drives the visitor, which does the server work through the shared CoreConnection and, for
 * listing, holds the results afterwards. Single-job lookups go through acquireShallowJob or
 * acquireDeepJob, which turn a missing job into NotFoundException. The log endpoints first copy
 * the log into a temporary file and then stream that file back to the client.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import static javax.ws.rs.core.Response.noContent;
import static javax.ws.rs.core.Response.ok;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEJob;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.utility.ds.Pather;
import COM.elrolix.utility.string.QuoteDelimitedFormat;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.ParameterPair;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Job;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.JobsPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Result;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.examples.TransformationManagerExampler;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.CullOldJobsVisitor;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.EnumerateJobsVisitor;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.RemoveJobVisitor;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.RemoveJobsVisitor;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.RemoveUserJobsVisitor;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.sections.Section;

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
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Api(value = "", description = "Jobs")
@Produces("application/json")
@Consumes("application/json")
public class JobsResource
{
    @Context
    private CoreConnection conn_;

    /**
     * Used only to obtain the LogFilesTemporaryFileStore that holds the temporary copies of log
     * files.
     */
    @Context
    private ResourceContext context_;

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Retrieve all completed, running, or queued jobs", response = JobsPaginationContainer.class, exampleGenerator = TransformationManagerExampler.class, notes = "Retrieves the records for all completed jobs, all currently running jobs, or all jobs waiting in the queue.")
    @ApiResponses(
    {
        @ApiResponse(code = 200, message = "Success.  The list of jobs is rendered in the response body."),
    })
    @GET
    @Path("/{section : completed|running|queued}")
    public Response list(@ApiParam(value = "The job section from which to retrieve jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'.") @PathParam("section")
        Section section,
        @ApiParam(value = "If specified, only jobs run by the specified user will be returned.", required = false) @QueryParam("userName")
        String user,
        @DefaultValue("true") @QueryParam("exclude")
        String excludeField,
        @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.", required = false) @QueryParam("offset")
        @DefaultValue("-1") int nOffset,
        @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.", required = false) @QueryParam("limit")
        @DefaultValue("-1") int nLimit) throws FMEServerException
    {
        // Choose Jobs :-
        DirectivesBuilder directivesBuilder = DirectivesBuilder.start().jobLimit(nOffset, nLimit).jobUser(user);
        // The exclude parameter defaults to "true", so only the exact string
        // "request.publishedParameters" turns on exclusion; the default and any other value leave
        // published parameters in the job records. Offset and limit both default to -1 and are
        // passed through unchanged, both to the directives and to the pagination container below.
        if ((null != excludeField) && excludeField.equals("request.publishedParameters"))
            directivesBuilder.excludePublishedParameters(true);

        // -- Fetch the jobs --
        EnumerateJobsVisitor v = new EnumerateJobsVisitor(conn_, directivesBuilder.build());
        // The Section dispatches to the visitor for its own kind of jobs, and the visitor stores
        // what it found in jobs_ and totalJobsCount_. Those fields are only filled once accept
        // returns, so the container must be built after this call.
        section.accept(v);

        // -- Return the results --
        return ok(JobsPaginationContainer.create(v.jobs_, v.totalJobsCount_, nLimit, nOffset)).build();
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Retrieve the job record according to the specified ID", response = Job.class, exampleGenerator = TransformationManagerExampler.class,
            notes = "Given an ID, this retrieves the record for a job, regardless of whether it is queued, running or completed.")
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The specified job is rendered in the response body.")
    })
    @GET
    @Path("/id/{jobid}")
    public Response get(@ApiParam(value = "The ID of the job to return.") @PathParam("jobid") long nJobID) throws FMEServerException
    {
        // The deep lookup adds workspace details to the record when the job's workspace can still
        // be found in its repository; otherwise the plain job record is returned.
        Job entity = acquireDeepJob(nJobID);
        return ok(entity).build();
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Retrieve a job's transformation request", response = Request.class, exampleGenerator = TransformationManagerExampler.class,
            notes = "Given a job ID, retrieves the associated FME transformation request object, including all directives and published parameters originally specified")
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job does not exist or does not contain request information.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job's request information is rendered in the response body.")
    })
    @GET
    @Path("/id/{jobid}/request")
    public Response request(@ApiParam(value = "The ID of the job.") @PathParam("jobid") long nJobID) throws FMEServerException
    {
        // Uses the deep lookup, so a missing job has already raised NotFoundException before
        // getRequest is called; a job that exists but carries no request falls through to the
        // throw below.
        Request request = acquireDeepJob(nJobID).getRequest();
        if (null != request)
            return ok(request).build();
        // A job with no request information produces a not-found error carrying the job ID, rather
        // than a 200 response with an empty body.
        throw new NotFoundException(MessageFormat.format("The requested job for id \"{0}\" does not contain request information", nJobID), Long.toString(nJobID));
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Retrieve a job's transformation result", response = Result.class, exampleGenerator = TransformationManagerExampler.class,
            notes = "Given a job ID, retrieves the associated FME transformation result object.  Available only for completed jobs.")
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job does not exist or does not contain result information.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job's result information is rendered in the response body.")
    })
    @GET
    @Path("/id/{jobid}/result")
    public Response result(@ApiParam(value = "The ID of the job.") @PathParam("jobid") long nJobID) throws FMEServerException
    {
        // Only the result is needed here, so the shallow lookup skips the workspace and repository
        // queries. A null result, for example on a job with no result record, raises
        // NotFoundException below.
        Result result = acquireShallowJob(nJobID).getResult();
        if (null != result)
            return ok(result).build();
        throw new NotFoundException(MessageFormat.format("The requested job for id \"{0}\" does not contain result information", nJobID), Long.toString(nJobID));
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Retrieve job log", notes = "Retrieves the log file of a job as plain text.", produces = MediaType.TEXT_PLAIN, exampleGenerator = TransformationManagerExampler.class)
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job or log file does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job log is rendered in the response body.")
    })
    @Produces(MediaType.TEXT_PLAIN)
    @GET
    @Path("/id/{jobid}/log")
    public Response logText(@ApiParam(value = "The ID of the job.") @PathParam("jobid") long nJobID) throws IOException, FMEServerException
    {
        // The temporary store comes from the resource context rather than from a field, so each
        // call fetches it afresh before asking it for a file.
        LogFilesTemporaryFileStore logstore = context_.getResource(LogFilesTemporaryFileStore.class);
        // Reserves a file under the "logfiles" category named after the job, so job 17 gets
        // "job-17.log".
        final UniqueResource frsrc = logstore.acquireResource("logfiles", "job-" + nJobID + ".log");
        // getLogFile writes the server's log for the job to the reserved file's path and returns
        // false when no log exists; that case becomes a not-found error before any stream is
        // opened.
        if (!conn_.getLogFile(nJobID, frsrc.getFile().getAbsolutePath()))
            throw new NotFoundException(MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        // The stream is opened here rather than inside write, so a file that cannot be read raises
        // IOException while a proper error response can still be sent.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());
        // StreamingOutput defers the copy until the runtime writes the entity. From this point the
        // write method is responsible for the open stream.
        return ok(new StreamingOutput() {
            @Override
            public void write(OutputStream output) throws IOException, WebApplicationException
            {
                try
                {
                    // copyLarge copies in buffered chunks and counts with a long, so log files
                    // larger than 2 GB are handled without loading them into memory.
                    IOUtils.copyLarge(fin, output);
                }
                finally
                {
                    // Closing in finally releases the file handle even when the client disconnects
                    // or the copy fails partway through.
                    IOHelper.closeNoisily(fin);
                }
            }
        }).build();
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Download job log file", notes = "Downloads the log file of a job.", produces = MediaType.APPLICATION_OCTET_STREAM, exampleGenerator = TransformationManagerExampler.class)
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job or log file does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job log is downloaded.")
    })
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @GET
    @Path("/id/{jobid}/log")
    public Response logDownload(@ApiParam(value = "The ID of the job.") @PathParam("jobid") long nJobID,
        @ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.", required = false) @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format) throws IOException, FMEServerException
    {
        // No format used here
        LogFilesTemporaryFileStore logstore = context_.getResource(LogFilesTemporaryFileStore.class);
        // Same temporary-file steps as logText: reserve job-<id>.log, have the server fill it,
        // then fail with not-found if no log exists.
        final UniqueResource frsrc = logstore.acquireResource("logfiles", "job-" + nJobID + ".log");
        if (!conn_.getLogFile(nJobID, frsrc.getFile().getAbsolutePath()))
            throw new NotFoundException(MessageFormat.format("The log file for job ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        // Opened before the response is built, for the same reason as in logText: a read failure
        // can still become an error response instead of a truncated download.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());
        // The download name uses an underscore, for example "job_17.log", unlike the temporary
        // file "job-17.log". IOHelper.filename receives this name together with the response
        // builder, and its result is what gets built.
        return IOHelper.filename("job_"+nJobID+".log", ok(new StreamingOutput() {
            @Override
            public void write(OutputStream output) throws IOException, WebApplicationException
            {
                try
                {
                    // The copy is deferred until the runtime writes the response body; copyLarge
                    // streams files of any size without buffering them whole.
                    IOUtils.copyLarge(fin, output);
                }
                finally
                {
                    // Closing in finally releases the file handle whether the copy succeeds or
                    // throws.
                    IOHelper.closeNoisily(fin);
                }
            }
        })).build();
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Download job log file", notes = "Downloads the log file of a job.", produces = MediaType.APPLICATION_OCTET_STREAM, exampleGenerator = TransformationManagerExampler.class)
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The job or log file does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job log is downloaded.")
    })
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @POST
    @Path("/id/{jobid}/log")
    public Response logPostDownload(@ApiParam(value = "The ID of the job.") @PathParam("jobid") long nJobID,
        @ApiParam(value = "Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.", required = false) @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format) throws IOException, FMEServerException
    {
        // Delegates completely, so the POST form variant returns exactly the same download as the
        // GET with an octet-stream Accept header.
        return logDownload(nJobID, format);
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Remove a job", exampleGenerator = TransformationManagerExampler.class,
            notes = "The behavior of this method depends on the state of the specified job.  If the job is completed, this method removes the record from the database.  For queued or running jobs, this method cancels the job " +
            		"and marks it as aborted in the completed jobs section, but does not remove it from the database.  To completely remove a job using this API, issue two DELETE requests, first to \"/running/< job id >\" or \"/queued/< job id >\" " +
            		"and second to \"/completed/< job id >\".")
    @ApiResponses(
    {
        @ApiResponse(code = 404, message = "The specified job ID was not found.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The job was removed.  The response body is empty.")
    })
    @DELETE
    @Path("/{section : completed|running|queued}/{jobid}")
    public Response remove(@ApiParam(value = "The job section from which to remove jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'.") @PathParam("section")
        Section section, @ApiParam(value = "The ID of the job to remove.") @PathParam("jobid")
        long nJobID) throws FMEServerException
    {
        // -- Check if job exists --
        acquireShallowJob(nJobID);

        // -- Check the job section and remove the job accordingly --
        RemoveJobVisitor visitor = new RemoveJobVisitor(conn_, nJobID);
        // The shallow lookup just above raises NotFoundException for an unknown ID, so the visitor
        // only runs for jobs that exist. The visitor then decides by section whether the job is
        // deleted or cancelled.
        section.accept(visitor);

        // Returns 204 with an empty body; any failure in the visitor propagates as an exception
        // instead.
        return noContent().build();
    }

    // -------------------------------------------------------------------------
    @ApiOperation(value = "Remove jobs based on a list of IDs, an ID range, or a maximum age parameter", notes = "Allows removing or cancelling jobs in multiple ways: Remove a list of specific jobs using 'id'; Remove a range of jobs using "+
            "'idmax' and 'idmin'; cull old completed jobs using 'maxage'; or remove all jobs for a user.  Typically only one method is used.  The chosen method's behavior depends on the state of the job.  If the completed section is "+
            "specified, job records are completely removed from the database.  Otherwise, jobs are cancelled, flagged as aborted, and moved to the completed section, but not removed from the database.  To completely remove jobs from the "+
            "database using this API, issue two DELETE requests: first to \"/running\" or \"/queued\", and second to \"/completed\".")
    @ApiResponses(
    {
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = MultiParameterResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The job, set of jobs, or job range was deleted.  The response body is empty.")
    })
    @Path("/{section : completed|running|queued}")
    @DELETE
    public Response remove(@ApiParam(value = "The section from which to remove jobs.  Section identifies the job status, and can be \u2018completed\u2019, 'running' or 'queued'.") @PathParam("section")
        Section section,
        @ApiParam(value = "List of job IDs to delete or cancel.", required = false) @QueryParam("id")
        final List<Long> vID,
        @ApiParam(value = "The minimum job ID in a range of jobs to delete or cancel.", required = false, defaultValue = "42") @QueryParam("idmin")
        Long id0,
        @ApiParam(value = "The maximum job ID in a range of jobs to delete or cancel.", required = false, defaultValue = "99") @QueryParam("idmax")
        Long idN,
        @ApiParam(value = "The maximum age (in seconds) of job records to keep, only applies to completed jobs.  Jobs that are older than the specified age are discarded.", required = false, defaultValue = "604800") @QueryParam("maxage")
        Long maxage,
        @ApiParam(value = "If specified, only jobs run by the specified user will be deleted or cancelled.", required = false) @QueryParam("userName")
        final String user) throws FMEServerException
    {
        // -- Check the job section and remove the job(s) accordingly --
        // Multiple operations can be performed by a single call :-
        if ((null != vID) && !vID.isEmpty())
        {
            // RemoveJobsVisitor takes an array, so the list of IDs is copied into a Long[] of the
            // same size and order.
            Long[] ids = new Long[vID.size()];
            int c = 0;
            for (Long id : vID)
                ids[c++] = id;
            RemoveJobsVisitor visitor = new RemoveJobsVisitor(conn_, ids);
            // The criteria are not exclusive. Each one that is supplied runs its own visitor pass
            // against the same section, in this order: listed IDs, ID range, maximum age, then
            // user.
            section.accept(visitor);
        }
        // A range is only used when both bounds are given; a lone idmin or idmax is ignored here
        // and also counts as "no range" in the no-criteria check at the end.
        if ((null != id0) && (null != idN))
        {
            // An inverted range is rejected with both parameters named. Any list removal earlier
            // in this call has already run by this point and is not undone.
            if (id0 > idN)
                throw new IllegalParameterException(MessageFormat.format("ID range incorrect, 'idmin' must be less than or equal to 'idmax', but {0} > {1}", id0, idN), ParameterPair.of("idmin", id0), ParameterPair.of("idmax", idN));
            // The range is inclusive at both ends, so idmin 42 and idmax 99 give a span of 99 - 42
            // + 1 = 58 IDs.
            long span = (idN - id0) + 1;
            // The span is computed in long but must fit an int to size the array; a range of
            // 3,000,000,000 IDs is rejected rather than cast to a negative length.
            if (span > Integer.MAX_VALUE)
                throw new IllegalParameterException(MessageFormat.format("Too many jobs ({0}) requested to remove, specify a smaller range", span), ParameterPair.of("idmin", id0), ParameterPair.of("idmax", idN));
            // Every ID in the range is listed, whether or not a job with that ID exists; the
            // visitor receives them all.
            Long[] ids = new Long[(int)span];
            int j = 0;
            // Inclusive loop; j runs from 0 to span - 1, matching the array length exactly.
            for (long c = id0; c <= idN; ++c)
                ids[j++] = c;
            RemoveJobsVisitor visitor = new RemoveJobsVisitor(conn_, ids);
            section.accept(visitor);
        }
        // maxage is in seconds and is handed unchanged to CullOldJobsVisitor, which works on the
        // chosen section.
        if (null != maxage)
        {
            CullOldJobsVisitor visitor = new CullOldJobsVisitor(conn_, maxage);
            section.accept(visitor);
        }
        // An empty userName is treated the same as an absent one, matching the no-criteria check
        // below.
        if ((null != user) && !user.isEmpty())
        {
            RemoveUserJobsVisitor visitor = new RemoveUserJobsVisitor(conn_, user);
            section.accept(visitor);
        }
        // Handles simple removal :-
        if (((null == vID) || vID.isEmpty()) && (((null == id0) || (null == idN))) && (null == maxage) && ((null == user) || user.isEmpty()))
        {
            // No criteria given: pass an empty id list
            Long[] ids = new Long[0];
            // With no criteria at all, the visitor still runs, but with an empty ID array; what
            // that does is up to RemoveJobsVisitor and the section.
            RemoveJobsVisitor visitor = new RemoveJobsVisitor(conn_, ids);
            section.accept(visitor);
        }
        // Returns 204 whichever criteria were applied, including the case where none were given.
        return noContent().build();
    }

    // -------------------------------------------------------------------------
    private Job acquireShallowJob(long nJobID) throws FMEServerException
    {
        // -- Make sure the specified job ID exists --
        Job job = Job.create(conn_.getJob(nJobID));
        // A null from Job.create is reported as a missing job, so callers never receive a null
        // record.
        if (null == job)
            throw new NotFoundException(MessageFormat.format("The job for ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        // The shallow record is built from the job alone, without any workspace or repository
        // lookup.
        return job;
    }

    // -------------------------------------------------------------------------
    private Job acquireDeepJob(long nJobID) throws FMEServerException
    {
        // The raw job is kept so it can be passed both to the workspace lookup and to Job.create;
        // it may be null when the ID is unknown.
        IFMEJob original = conn_.getJob(nJobID);
        // Returns null for a null job or an unresolvable workspace, never an exception from the
        // repository lookup, so the deep fetch degrades to the shallow record.
        IFMEWorkspace ws = extractWorkspace(original);
        Job job;
        // Include workspace details when the workspace can be found
        if (null != ws)
            job = Job.create(original, ws);
        else
            job = Job.create(original);
        // A job that does not exist ends up here through Job.create(null) and the null-workspace
        // branch, and is reported as not found.
        if (null == job)
            throw new NotFoundException(MessageFormat.format("The job for ID \"{0}\" does not exist", Long.toString(nJobID)), Long.toString(nJobID));
        // The returned record holds workspace details only when the workspace was found.
        return job;
    }

    // -------------------------------------------------------------------------
    private IFMEWorkspace extractWorkspace(IFMEJob job) throws FMEServerException
    {
        // Guards the getTransformationRequest call below for unknown job IDs.
        if (null == job)
            return null;
        // The stored workspace path is in quote-delimited form and is decoded before it is split
        // into path components.
        String sWorkspacePath = QuoteDelimitedFormat.decode(job.getTransformationRequest().getWorkspacePath());
        // The first path component selects the repository, and the leaf names the workspace within
        // it.
        Pather pathWorkspace = Pather.of(sWorkspacePath);
        IFMEWorkspace ws = null;
        try
        {
            // The repository lookup can fail or return null; in either case the workspace stays
            // null.
            IFMERepository repo = conn_.getRepository(pathWorkspace.component[0]);
            // A repository that no longer exists leaves ws null instead of failing the request.
            if (null != repo)
                ws = repo.getWorkspace(pathWorkspace.leaf());
        }
        catch (FMEServerException e) { /* If the lookup fails, just return null */ }
        // A failed lookup only drops the workspace details; the caller still returns the job
        // record.
        return ws;
    }
}
