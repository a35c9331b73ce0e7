/*
 * Serves job operations under the /jobs locator: listing jobs by section with optional paging,
 * fetching one job or its request, result or log file, and removing a job. Each per-job call first
 * turns the ID into a Job bean through acquireShallowJob or acquireDeepJob, and both throw
 * NotFoundException when Job.create returns null. The deep variant also resolves the job's
 * workspace from the path stored in its transformation request. Section-specific work is done by
 * visitor objects passed to Section.accept, and a log is first copied into a temporary file store
 * and then streamed back.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import COM.elrolix.fme.api.DirectivesBuilder;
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
import javax.ws.rs.core.MediaType;

@com.wordnik.swagger.annotations.Api(value = "",description = "Jobs")
@Produces({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML})
public class JobsResource {

  // Injected connection that every handler and helper here uses for jobs, repositories and log
  // files.
  @Context
  private CoreConnection conn;

  // Chooses in get() between the shallow and the deep job form; only the high level takes the deep
  // path.
  @Context
  private DetailLevelRequested detail;

  @GET
  @Path("/{section : completed|running|queued}")
  @com.wordnik.swagger.annotations.ApiOperation(
    value = "Retrieve all completed, running, or queued jobs",
    response = Job.class,
    responseContainer = "Array",
    exampleGenerator = TransformationManagerExampler.class,
    notes = "Retrieves the records for all completed jobs, all currently running jobs, or all jobs waiting in the queue."
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 200 ,message = "Success.  The list of jobs is rendered in the response body.")
  })
  public javax.ws.rs.core.Response list(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The job section from which to retrieve jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'."
    ) @PathParam("section") Section section,
    @com.wordnik.swagger.annotations.ApiParam(
      value = "Specifies the offset to start the result, useful for iterative results paging.  You must also specify the 'limit' parameter if you specify the offset."
    ) @QueryParam("offset") @DefaultValue("-1") int nOffset,
    @com.wordnik.swagger.annotations.ApiParam(
      value = "Specifies the maximum number of results to return, useful for iterative results paging.  This must be specified in tandem with the 'offset' parameter."
    ) @QueryParam("limit") @DefaultValue ("-1") int nLimit
  ) throws COM.elrolix.fmeserver.api.FMEServerException {
    // Offset and limit are passed to jobLimit as received, so either parameter left out of the
    // query arrives as -1. The built directives are then handed to the visitor together with the
    // connection.
    EnumerateJobsVisitor visitor = new EnumerateJobsVisitor(
      conn,
      DirectivesBuilder.start().jobLimit(nOffset,nLimit).build()
    );
    // The path pattern limits section to completed, running or queued. Section.accept dispatches
    // to the matching visitor method, which fills visitor.jobs.
    section.accept(visitor);
    // The list the visitor collected becomes the body of a 200 response.
    return javax.ws.rs.core.Response.ok(visitor.jobs).build();
  }

  @GET
  @Path("/id/{jobid}")
  @com.wordnik.swagger.annotations.ApiOperation(
    value = "Retrieve the job record according to the specified ID",
    response = Job.class,
    exampleGenerator = TransformationManagerExampler.class,
    notes = "Given an ID, this retrieves the record for a transformation job, regardless of whether it is queued, running or completed."
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 404,message = "The job does not exist.",response = BaseResponseNode.class),
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message = "Success.  The specified job is rendered in the response body.")
  })
  public javax.ws.rs.core.Response get(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The ID of the job to return."
    ) @PathParam("jobid") long nJobID
  ) throws COM.elrolix.fmeserver.api.FMEServerException {
    Job entity;
    // For example, a high detail level yields a Job built with its workspace whenever one can be
    // resolved, while any other level yields the Job built from the server record alone.
    switch (detail.level) {
      case high:
        entity = acquireDeepJob(nJobID);
        break;
      default:
        entity = acquireShallowJob(nJobID);
        break;
    }
    return javax.ws.rs.core.Response.ok(entity).build();
  }

  @GET
  @Path("/id/{jobid}/request")
  @com.wordnik.swagger.annotations.ApiOperation(
      value = "Retrieve a job's transformation request",
      response = Request.class,
      exampleGenerator = TransformationManagerExampler.class,
      notes = "Given a job ID, retrieves the associated FME transformation request object, including all directives and published parameters originally specified"
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 404,message = "The job does not exist or does not contain request information.",response = BaseResponseNode.class),
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message = "Success.  The job's request information is rendered in the response body.")
  })
  public javax.ws.rs.core.Response request(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The ID of the job."
    ) @PathParam("jobid") long nJobID
  ) throws COM.elrolix.fmeserver.api.FMEServerException {
    // The deep form is used here, so the Job is built with its workspace when extractWorkspace
    // finds one. A null request is reported through NotFoundException rather than returned as an
    // empty body.
    COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request request = acquireDeepJob(nJobID).getRequest();
    if (request != null) {
      return javax.ws.rs.core.Response.ok(request).build();
    }
    throw new NotFoundException(
        MessageFormat.format(
          "The requested job for id \"{0}\" does not contain request information",
          nJobID
        ),
        Long.toString(nJobID)
    );
  }

  @GET
  @Path("/id/{jobid}/result")
  @com.wordnik.swagger.annotations.ApiOperation(
      value = "Retrieve a job's transformation result",
      response = Result.class,
      exampleGenerator = TransformationManagerExampler.class,
      notes = "Given a job ID, retrieves the associated FME transformation result object.  Available only for completed jobs."
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 404,message = "The job does not exist or does not contain result information.",response = BaseResponseNode.class),
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message = "Success.  The job's result information is rendered in the response body.")
  })
  public javax.ws.rs.core.Response result(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The ID of the job."
    ) @PathParam("jobid") long nJobID
  ) throws COM.elrolix.fmeserver.api.FMEServerException {
    // The shallow job is enough here; a null result is reported through NotFoundException with the
    // job ID as the resource.
    Result result = acquireShallowJob(nJobID).getResult();
    if (result != null) {
      return javax.ws.rs.core.Response.ok(result).build();
    }
    throw new NotFoundException(
      MessageFormat.format(
        "The requested job for id \"{0}\" does not contain result information",
        nJobID
      ),
      Long.toString(nJobID)
    );
  }

  @GET
  @Path("/id/{jobid}/log")
  @com.wordnik.swagger.annotations.ApiOperation(
      value = "Download job log file",
      notes = "Downloads the transformation log file of a job. This web page will only display the response body instead of downloading the file, REST clients should inspect the Content-Disposition header and handle the download.",
      produces = MediaType.TEXT_PLAIN,
      exampleGenerator = TransformationManagerExampler.class
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 404,message = "The job or log file does not exist.",response = BaseResponseNode.class),
    @com.wordnik.swagger.annotations.ApiResponse(code = 406,message = "The accepted media type must be \"text/plain\"."),
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message = "Success.  The job transformation log is downloaded.")
  })
  @Produces(MediaType.TEXT_PLAIN)
  public javax.ws.rs.core.Response log(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The ID of the job."
    ) @PathParam("jobid") long nJobID
  ) throws java.io.IOException,COM.elrolix.fmeserver.api.FMEServerException {
    // The store is obtained from the resource context rather than constructed directly, so the
    // framework creates it and applies its injections. Its container is logfiles.
    LogFilesTemporaryFileStore logstore = context.getResource(LogFilesTemporaryFileStore.class);
    // The file name is built from the job ID, so ID 42 gives job-42.log inside the logfiles
    // container.
    UniqueResource frsrc = logstore.acquireResource("logfiles","job-"+nJobID+".log");
    // The server writes the log to the absolute path of that file. A false return means no log was
    // produced, and it becomes a NotFoundException before any stream is opened.
    if (
      !conn.getLogFile(
        nJobID,
        frsrc.getFile().getAbsolutePath()
      )
    ) {
      throw new NotFoundException(
        MessageFormat.format(
          "The log file for job ID \"{0}\" does not exist",
          Long.toString(nJobID)
        ),
        Long.toString(nJobID)
      );
    }
    // The stream is opened before the response is built, so a missing or unreadable file raises an
    // IOException from the handler instead of failing while the body is being written.
    final java.io.FileInputStream fin = new java.io.FileInputStream(frsrc.getFile());
    return javax.ws.rs.core.Response.ok(
      new javax.ws.rs.core.StreamingOutput() {
        @Override
        public void write(java.io.OutputStream output) throws java.io.IOException, WebApplicationException {
          // The copy runs when the framework writes the body. copyLarge handles streams beyond 2
          // GB, and the finally block closes the input even if writing to the client fails
          // mid-copy.
          try {
            org.apache.commons.io.IOUtils.copyLarge(fin,output);
          }
          finally {
            IOHelper.closeNoisily(fin);
          }
        }
      }
    ).build();
  }

  @DELETE
  @Path("/{section : completed|running|queued}/{jobid}")
  @com.wordnik.swagger.annotations.ApiOperation(
    value = "Remove a job",
    exampleGenerator = TransformationManagerExampler.class,
    notes = "The behavior of this method depends on the state of the specified job.  If the job is completed, this method removes the record from the database.  For queued or running jobs, this method cancels the job and marks it as aborted in the completed jobs section, but does not remove it from the database.  To completely remove a job using this API, issue two DELETE requests, first to \"/running/< job id >\" or \"/queued/< job id >\" and second to \"/completed/< job id >\"."
  )
  @com.wordnik.swagger.annotations.ApiResponses({
    @com.wordnik.swagger.annotations.ApiResponse(code = 404,message = "The specified job ID was not found.",response = ResourceCentricResponseNode.class),
    @com.wordnik.swagger.annotations.ApiResponse(code = 200,message = "Success.  The job was removed.  The response body is empty.")
  })
  public javax.ws.rs.core.Response remove(
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The job section from which to remove jobs.  Section identifies the job status, and can be 'completed', 'running' or 'queued'."
    ) @PathParam("section") Section section,
    @com.wordnik.swagger.annotations.ApiParam(
      value = "The ID of the job to remove."
    ) @PathParam("jobid") long nJobID
  ) throws COM.elrolix.fmeserver.api.FMEServerException {
    // This lookup is called only to check that the job exists: an unknown ID throws
    // NotFoundException before the visitor attempts any removal.
    acquireShallowJob(nJobID);
    // The visitor carries only the connection and the ID. Section.accept picks the visitor method
    // for the section named in the path, so the same ID is handled per section.
    RemoveJobVisitor visitor = new RemoveJobVisitor(conn,nJobID);
    section.accept(visitor);
    // On success the method returns an empty response built with noContent, which gives status
    // 204.
    return javax.ws.rs.core.Response.noContent().build();
  }

  // Used by log() to obtain the LogFilesTemporaryFileStore with its injections applied.
  @Context
  private ResourceContext context;

  /* ------------------
   * Convenience Methods
   * ------------------ */

  private Job acquireShallowJob(long nJobID) throws COM.elrolix.fmeserver.api.FMEServerException {
    // A null from Job.create is turned into a NotFoundException that carries the ID as text, so
    // callers always receive a non-null Job.
    Job job = Job.create(conn.getJob(nJobID));
    if (job == null) {
      throw new NotFoundException(
        MessageFormat.format(
          "The job for ID \"{0}\" does not exist",
          Long.toString(nJobID)
        ),
        Long.toString(nJobID)
      );
    }
    return job;
  }

  private Job acquireDeepJob(long nJobID) throws COM.elrolix.fmeserver.api.FMEServerException {
    // The raw server job is fetched once and serves both the workspace extraction and the bean
    // construction; a null job passes through extractWorkspace and comes back as a null workspace.
    COM.elrolix.fmeserver.api.IFMEJob original = conn.getJob(nJobID);
    COM.elrolix.fmeserver.api.IFMEWorkspace ws = extractWorkspace(original);
    Job job;
    // When the workspace resolves, the two-argument Job.create receives it. Otherwise the job is
    // built from the server record alone, so a job whose repository or workspace cannot be found
    // is still returned.
    if (ws != null) {
      job = Job.create(
        original,
        ws
      );
    }
    else {
      job = Job.create(
        original
      );
    }
    // Applies the same not-found rule as acquireShallowJob, whichever create call ran.
    if (job == null) {
      throw new NotFoundException(
        MessageFormat.format(
          "The job for ID \"{0}\" does not exist",
          Long.toString(nJobID)
        ),
        Long.toString(nJobID)
      );
    }
    return job;
  }

  // Returns null when the job is null, has no transformation request, or its repository is not found.
  private COM.elrolix.fmeserver.api.IFMEWorkspace extractWorkspace(COM.elrolix.fmeserver.api.IFMEJob job) throws COM.elrolix.fmeserver.api.FMEServerException {
    if (job == null || job.getTransformationRequest() == null) {
      return null;
    }
    // The stored workspace path is quote-delimited, so it is decoded before being split into path
    // components.
    String sWorkspacePath = COM.elrolix.utility.string.QuoteDelimitedFormat.decode(job.getTransformationRequest().getWorkspacePath());
    COM.elrolix.utility.ds.Pather pathWorkspace = COM.elrolix.utility.ds.Pather.of(sWorkspacePath);
    COM.elrolix.fmeserver.api.IFMEWorkspace ws = null;
    // Component 0 of the decoded path is used as the repository name and the last component as
    // the workspace name.
    COM.elrolix.fmeserver.api.IFMERepository repo = conn.getRepository(pathWorkspace.component[0]);
    if (repo != null) {
      // A repository that exists but has no workspace by that name also leaves ws null.
      ws = repo.getWorkspace(pathWorkspace.leaf());
    }
    return ws;
  }

}
