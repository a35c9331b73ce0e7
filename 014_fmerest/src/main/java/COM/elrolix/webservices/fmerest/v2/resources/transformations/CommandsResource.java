/*
 * Exposes job commands over REST: removing or cancelling jobs in a section, submitting
 * transformation requests asynchronously or synchronously, and pausing or querying the
 * Transformation Manager. All calls share the injected CoreConnection, and the submit-style
 * methods also use the injected ResourceContext. Removal builds a RemoveJobsVisitor or
 * CullOldJobsVisitor and hands it to the chosen Section, which decides how to apply it. Each
 * submission method first puts the repository and workspace names on an EntityFactory from the
 * ResourceContext, then reads or builds the Request, validates it and passes it to the connection.
 * The query-driven variant also maps query parameters onto published parameters and stages source
 * data in a temporary file that it names in the FME directives.
 */
package COM.elrolix.webservices.fmerest.v2.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.client.HTTPStatusException;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.ParameterPair;
import COM.elrolix.webservices.fmerest.v2.library.except.ProxyDependencyException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.RequiredParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.FieldContainer;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.Interval;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Dataset;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Workspace;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ScalarBoundInstance;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.VectorBoundInstance;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.AsyncJobResult;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.NMDirectives;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.Result;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.beans.TMDirectives;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.examples.TransformationManagerExampler;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher.FetcherFactory;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.fetcher.IFetcher;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.CullOldJobsVisitor;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.RemoveJobsVisitor;
import COM.elrolix.webservices.fmerest.v2.resources.transformations.sections.Section;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.ResourceContext;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiAllowableValues;
import com.wordnik.swagger.annotations.ApiImplicitParam;
import com.wordnik.swagger.annotations.ApiImplicitParams;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;
import com.wordnik.swagger.interfaces.ParamType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;

/**
 * Resource for submitting transformation jobs, canceling existing jobs in the pipeline, removing old job records
 * from the database, and pausing or unpausing the transformation manager.
 */
@Api(value = "", description = "Job-related Commands")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class CommandsResource {

    /**
     * User property category under which parameter mappings for the FME Job Submitter service are stored
     */
    private static final String kJobSubmitterUserPropCategory  = "fmejobsubmitter_FMEUSERPROPDATA";


    /**
     * The {@code CoreConnection} used for job submittal and control
     */
    @Context
    private CoreConnection conn;

    /**
     * The context used to create resources from factories.
     */
    @Context
    private ResourceContext context;

    /* ====[ REST Methods: Submit Transformations ]=========================================================================================== */
    /**
     * Remove or cancel jobs in a section, by a list of IDs, by an ID range, or by a maximum age.
     *
     * @param section  The section from which jobs are removed
     * @param vID The list of job IDs to delete
     * @param minID The minimum ID forming a range of jobs to delete (inclusive)
     * @param maxID The maximum ID forming a range of jobs to delete (inclusive)
     * @param maxage The age of job records to keep, anything older will be deleted.
     * @return A http response status that indicates the status of the overall operation
     * @throws FMEServerException upon failure
     */
    @ApiOperation(value = "Remove jobs based on a list of IDs, an ID range, or a maximum age parameter",
                  notes = "Allows removing or cancelling jobs in multiple ways, " +
                          "Typically only one method is used: remove a list of specific jobs using 'id', remove a range of jobs using 'idmax' and 'idmin', " +
                          "or cull old jobs using 'maxage'.  The chosen method's behavior depends on the state of the job.  If specifying the completed " +
                          "section, job records are completely removed from the database.  Otherwise, jobs are cancelled, flagged as aborted, and moved " +
                          "to the completed section, but not removed from the database.  To completely remove jobs from the database using this API, " +
                          "issue two DELETE requests: first to \"/running\" or \"/queued\", and second to \"/completed\"."
    )
    @ApiResponses({
        // These statuses only document the operation; the 204 matches the empty noContent response
        // built at the end of remove, and the 422 describes the rejections raised as
        // IllegalParameterException below.
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = MultiParameterResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The job, set of jobs, or job range was deleted.  The response body is empty.")
    })
    @Consumes("application/x-www-form-urlencoded")
    @Path("/remove/{section : completed|running|queued}")
    @POST
    public Response remove(
        @ApiParam("The section from which to remove jobs.  Section identifies the job status, and can be \u2018completed\u2019, 'running' or 'queued'.")
        @PathParam("section") Section section,

        @ApiParam("List of job IDs to delete or cancel.")
        @FormParam("id") List<java.lang.Long> vID,

        @ApiParam(value = "The minimum job ID forming a range of jobs to delete or cancel.", defaultValue = "42")
        @FormParam("idmin") Long minID,

        @ApiParam(value = "The maximum job ID forming a range of jobs to delete or cancel.", defaultValue = "99")
        @FormParam("idmax") Long maxID,

        @ApiParam(value = "The maximum age of job records to keep.  Jobs that are older than the specified age are discarded or canceled.", defaultValue = "604800")
        @FormParam("maxage") Interval maxage
    ) throws FMEServerException {

        // Handle the list of IDs from the job list
        if(vID != null && !vID.isEmpty()) {
            // The list, range and maxage branches are independent and are checked in this order,
            // so one request may run all three; if none is supplied, nothing is removed and 204 is
            // still returned. The form list is copied into an array because RemoveJobsVisitor
            // takes a Long[].
            Long[] ids = new Long[vID.size()];
            // c is the write index into ids and ends equal to vID.size().
            int c = 0;
            // Copies IDs in the order the client sent them, so duplicates in the form are passed
            // on unchanged.
            for(Iterator<Long> i = vID.iterator(); i.hasNext();) ids[c++] = i.next();

            // The visitor only carries the connection and the IDs; what happens to each job is
            // decided by the section that accepts it.
            RemoveJobsVisitor visitor = new RemoveJobsVisitor(conn, ids);
            // Double dispatch: the section calls back into the visitor, so the same visitor type
            // removes completed records or cancels queued and running jobs, depending on the path
            // segment.
            section.accept(visitor);
        }

        // Handle the [min,max] ID range
        if(minID != null && maxID != null) {
            // The range is used only when both ends are present; a lone idmin or idmax is silently
            // ignored. Equal ends are allowed, for example idmin=7 and idmax=7 selects the single
            // job 7.
            if(minID > maxID)
                throw new IllegalParameterException(
                    java.text.MessageFormat.format("ID range incorrect, 'idmin' must be less than or equal to 'idmax', but {0} > {1}", minID, maxID),
                    ParameterPair.of("idmin", minID), ParameterPair.of("idmax", maxID)
                );

            // Okay, generate the job ID list.  First make sure we're not trying to submit too large a request
            long span = maxID - minID + 1L;
            // Java arrays are int-indexed, so the span must fit in an int before the array is
            // sized. For example idmin=42, idmax=99 gives span 99-42+1=58 and passes, while
            // idmin=1, idmax=3000000000 gives span 3000000000 and is rejected before any
            // allocation.
            if(span > java.lang.Integer.MAX_VALUE)
                throw new IllegalParameterException(
                    java.text.MessageFormat.format("Too many jobs ({0}) requested to remove, specify a smaller range", span),
                    ParameterPair.of("idmin", minID), ParameterPair.of("idmax", maxID)
                );

            // Fill out the list
            Long[] ids = new Long[(int)span];
            // j indexes ids while c walks the job IDs; after the loop j equals span.
            int j = 0;
            // Fills ids with every consecutive ID, both ends inclusive, for example 42, 43, ...,
            // 99 for the range above.
            for(long c = minID; c <= maxID; c++) ids[j++] = c;

            // A fresh visitor is built for the range, so IDs from the list branch are not mixed
            // in, and a job named in both is handed to the section twice.
            RemoveJobsVisitor visitor = new RemoveJobsVisitor(conn, ids);
            // The range runs after any explicit list has already been handled.
            section.accept(visitor);
        }

        // Handle maxage
        if(maxage != null) {
            // maxage is null when the form field is absent; the 604800 in the annotation only
            // documents an example value and is not applied by default. The interval is passed on
            // as seconds, so 604800 means jobs older than seven days are culled.
            CullOldJobsVisitor visitor = new CullOldJobsVisitor(conn, maxage.seconds);
            // The section decides whether aged jobs are deleted or cancelled, as it does for the
            // ID visitors.
            section.accept(visitor);
        }

        // Success
        return Response.noContent().build();
    }

    /**
     * Entry point for REST resource for transformation job submitters.
     *
     * @param repository The name of the repository to run transformations against
     * @param workspace The name of the workspace to run a transformation job on
     * @param vdtor The {@code Validators} object used to validate the submitted request.
     * @param context The internal {@code HttpContext}, which is used to retrieve the request entity.
     * @return A response detailing the results of the job submittal
     * @throws FMEServerException upon failure
     * @see Response
     */
    @ApiOperation(value = "Submit jobs for transformation", response = AsyncJobResult.class, exampleGenerator = TransformationManagerExampler.class,
                  notes = "Submits a job to run a transformation.  The submittal is asynchronous, and the ID of the running job is returned immediately, " +
                          "regardless of job status.  Note that each published parameter contains a 'value' attribute that may contain either a list of items " +
                          "or a straightforward text value depending on the type of published parameter.  To specify an array of items in XML, the value " +
                          "element contains a series of <item> XML elements, each containing an element of the list in text.  " +
                          "If published parameters are omitted, default values are provided by the workspace.  If any directives are omitted, " +
                          "the server assigns default values."
    )
    @ApiImplicitParams(@ApiImplicitParam(value = "The definition of the job transformation request.", name = "body", required = true, dataType = Request.class, paramType = ParamType.body))
    @ApiResponses({
        // Documented outcomes only; the 202 corresponds to the ACCEPTED status returned after
        // conn.submitJob.
        @ApiResponse(code = 404, message = "The workspace or repository does not exist.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = MultiParameterResponseNode.class),
        @ApiResponse(code = 202, message = "Success.  The transformation request has been accepted and queued for execution.  A job ID is rendered in the response body.")
    })
    @POST
    @Path("/submit/{repository}/{workspace}")
    public Response submit(
        @ApiParam("The name of the repository containing the workspace to run.")
        final @PathParam("repository") String repository,

        @ApiParam("The name of the workspace to run.")
        final @PathParam("workspace") String workspace,

        final @Context Validators vdtor,
        final @Context HttpContext context
    ) throws
        FMEServerException
    {
        // Populate entity factory for the request
        EntityFactory factory = this.context.getResource(EntityFactory.class);
        // The repository and workspace names are placed on the request-scoped factory before the
        // entity is read, so they are in place while the Request body is processed.
        factory.repository = repository;
        // Must be set together with repository; both come straight from the path with no checks
        // here.
        factory.workspace = workspace;

        // Get and Validate Request
        Request request = context.getRequest().getEntity(Request.class);
        // Validation runs before submission, so a request that fails its constraints is not handed
        // to conn.submitJob.
        vdtor.bean(request).assertValid();

        // Submit
        return Response.status(Response.Status.ACCEPTED).entity(new AsyncJobResult(conn.submitJob(request))).build();
    }

    /**
     * Entry point for REST resource for transformation job submitters, using synchronous POST request.  This method
     * will block until the job completes.
     *
     * @param repository The name of the repository to run transformations against
     * @param workspace The name of the workspace to run a transformation job on
     * @param vdtor The {@code Validators} object used to validate the submitted request.
     * @param context The internal {@code HttpContext}, which is used to retrieve the request entity.
     * @return A response detailing the results of a blocking job submittal. The status code will be 200 on success and 422 on error. The response
     * body contains the {@link Result} object.
     * @throws FMEServerException upon failure
     * @see Response
     */
    @POST
    @Path("/transact/{repository}/{workspace}")
    @ApiOperation(value = "Submit a job to run a transformation. (synchronous)", response = Result.class, exampleGenerator = TransformationManagerExampler.class,
                  notes = "Submits a job to run a transformation. The submittal is synchronous, and a response is not returned until the job completes.  Note " +
                          "that each published parameter contains a 'value' attribute that may contain either a list of items or a straightforward text value, " +
                          "depending on the type of published parameter.  To specify an array of items " +
                          "in XML, the value element contains a series of <item> XML elements, each containing an element of the list in text.  If published " +
                          "parameters are omitted, default values are provided by the workspace.  If any directives are omitted, the server assigns default values."
    )
    @ApiImplicitParams(@ApiImplicitParam(name = "body", required = true, dataType = Request.class, paramType = ParamType.body))
    @ApiResponses({
        // The 422 here covers two causes: invalid input raised during validation, and a completed
        // job whose result status is a failure or abort, as mapped by the switch below.
        @ApiResponse(code = 404, message = "The workspace or repository does not exist.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or the job failed or was aborted.", response = MultiParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job transformation completed successfully and the results is rendered in the response body.")
    })
    public Response transact(
        @ApiParam("The name of the repository containing the workspace to run.")
        final @PathParam("repository") String repository,

        @ApiParam("The name of the workspace to run.")
        final @PathParam("workspace") String workspace,

        final @Context Validators vdtor,
        final @Context HttpContext context
    ) throws
        FMEServerException
    {
        // Populate the factory
        EntityFactory factory = this.context.getResource(EntityFactory.class);
        // As in submit, the factory receives the path names before the Request entity is read.
        factory.repository = repository;
        // The workspace name is taken verbatim from the path segment.
        factory.workspace = workspace;

        // Extract the request and validate
        Request request = context.getRequest().getEntity(Request.class);
        // Same validation step as submit; the blocking transact call below is reached only after
        // it.
        vdtor.bean(request).assertValid();

        // Blocks this request thread until the job completes and its Result is available.
        Result result = conn.transactJob(request);
        // Maps the job outcome to an HTTP status while always returning the Result as the body, so
        // a client sees the failure details with the 422.
        switch(result.getStatus()) {
            // FME_FAILURE, JOB_FAILURE and ABORTED fall through to the same 422 response.
            case FME_FAILURE:
            // Falls through to the ABORTED case.
            case JOB_FAILURE:
            // Job failures are reported as 422 rather than a server error, because the request
            // itself was processed.
            case ABORTED: return Response.status(422).entity(result).build();
            // Every other status, including success, yields 200 with the Result.
            default: return Response.ok(result).build();
        }
    }

    /**
     * Query-based job transformation submitter.  Published parameters are taken dynamically from the query string:
     * every query parameter whose name matches a published parameter of the workspace is added to the request, all
     * others are ignored.  Directives are taken from the 'opt_' query parameters.  If the workspace declares an HTTP
     * dataset, the request body (or the data fetched from the 'opt_geturl' URL) is stored in a temporary file that is
     * passed to the job as that dataset.  The call blocks until the job completes.
     *
     * @param repository The name of the repository to run transformations against
     * @param sWorkspaceName The name of the workspace to run a transformation job on
     * @param nPriority priority directive for TMDirectives
     * @param nTTL time to live directive for TMDirectives
     * @param sDescription description directive for TMDirectives
     * @param sTag tag directive for TMDirectives
     * @param vsSuccessTopics success topics directive for NMDirectives
     * @param vsFailureTopics failure topics directive for NMDirectives
     * @param sGetURL an optional URL to fetch the source data from
     * @param sourcedata The source dataset that the first reader will be initialized with. This can be any MIME type except for
     *              'multipart' types (which are reserved for future use).  The 'application/octet-stream' type is
     *              featured here to demonstrate the API call.
     * @param vdtor The {@code Validators} object used to validate the assembled request.
     * @param uriinfo Used to query into the URI query parameters
     * @param context The internal {@code HttpContext} of the request.
     * @return A response detailing the results of a blocking job submittal. The status code will be 200 on success and 422 on error. The response
     * body contains the {@link Result} object.
     * @throws FMEServerException upon failure
     * @throws IOException upon failure to store the source data
     * @see Response
     */
    @POST
    @Path("/transactdata/{repository}/{workspace}")
    @ApiOperation(value = "Query-based job transformation submitter. (synchronous)", response = Result.class,
                  notes = "Submits a job to run a transformation. The submittal is synchronous, and a response is not returned until the job completes.  " +
                          "Published parameters are specified dynamically through the use of query parameters. " +
                          "Note that each published parameter contains a 'value' attribute that may contain either a list of items or a straightforward text value, " +
                          "depending on the type of published parameter. " +

                          "Directives documented below as 'query' type parameters may be prefixed with 'opt_' to resolve " +
                          "ambiguity with similarly named published parameters. " +

                          "If " +
                          "published parameters are omitted, default values are provided by the workspace.  If any directives are omitted, the server " +
                          "assigns default values."
    )
    // Mime types accepted for the source dataset
    @Consumes({"application/octet-stream", "*/*"})
    @ApiResponses({
        // This 501 is produced by multipost, which shares this path but handles the multipart and
        // form URL encoded types.
        @ApiResponse(code = 501, message = "Multipart and form URL encoded MIME types are reserved for future use."),
        @ApiResponse(code = 404, message = "The workspace or repository does not exist.", response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid, or the job failed or was aborted.", response = MultiParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The job transformation completed successfully and the results is rendered in the response body.")
    })
    public Response post(
        @ApiParam("The name of the repository containing the workspace to run.")
        final @PathParam("repository") String repository,
        @ApiParam("The name of the workspace to run.")
        final @PathParam("workspace") String sWorkspaceName,

        @ApiParam(value = "The priority of the job", allowableValues = @ApiAllowableValues(min = "0", max = "100"))
        final @QueryParam("opt_priority") Integer nPriority,
        @ApiParam(value = "Queue time to live (in seconds)", allowableValues = @ApiAllowableValues(min = "0") )
        final @QueryParam("opt_ttl") Integer nTTL,
        @ApiParam("Description of the request")
        final @QueryParam("opt_description") String sDescription,
        @ApiParam("The job routing tag for the request")
        final @QueryParam("opt_tag") String sTag,
        @ApiParam("Topics to notify upon successful completion of the transformation")
        final @QueryParam("opt_successtopics") List<String> vsSuccessTopics,
        @ApiParam("Topics to notify upon failure to complete the transformation")
        final @QueryParam("opt_failuretopics") List<String> vsFailureTopics,
        @ApiParam("An optional URL to fetch sourcedata from in lieu of the request body.  " +
                  "If this is set it will override any data sent in the request body.  " +
                  "HTTP and FTP protocols are supported (SSL is not currently supported)."
        )
        final @QueryParam("opt_geturl") String sGetURL,
        @ApiParam(value = "The source dataset that the first reader will be initialized with. This can be any MIME type except for 'multipart' types " +
                          "which are reserved for future use.  The 'application/octet-stream' type is featured here to demonstrate the API call.")
        InputStream sourcedata,

        final @Context Validators vdtor,
        final @Context UriInfo uriinfo,
        final @Context HttpContext context
    ) throws
        FMEServerException,
        IOException
    {
        // Populate the factory
        final EntityFactory factory = this.context.getResource(EntityFactory.class);
        // The factory must carry the names before create is called, because create builds the
        // Request for this repository and workspace.
        factory.repository = repository;
        // Uses the path segment sWorkspaceName; the local variable workspace below is the loaded
        // Workspace object, not this name.
        factory.workspace = sWorkspaceName;

        // Create the request
        Request request;

        // The Request is built by the factory instead of being read from the body, because the
        // body here carries source data rather than a request definition.
        try {
            // Passing null gives the factory no explicit source, so the Request starts from
            // whatever defaults the factory applies; directives and parameters are then overridden
            // from the query string.
            request = factory.create(Request.class, null);
        } catch(InvocationTargetException e) {
            // create is invoked reflectively, so a failure arrives wrapped in
            // InvocationTargetException; the underlying exception is unwrapped and rethrown as the
            // declared FMEServerException.
            throw (FMEServerException)e.getTargetException();
        }

        // Load workspace and record
        Workspace workspace = Workspace.create(factory.workspace_obj, factory.repository_obj);
        // The Workspace is built from workspace_obj and repository_obj, which are read only after
        // factory.create has run, so this must stay below the create call.
        Logger.getLogger(CommandsResource.class.getName()).fine(
            java.text.MessageFormat.format("Loaded workspace \"{0}\" of repository \"{1}\"", factory.workspace_obj.getName(), factory.repository_obj.getName())
        );

        // Cache the query parameters
        MultivaluedMap<String,String> qp = new MultivaluedMapImpl(uriinfo.getQueryParameters());

        // Process standard directives
        TMDirectives tmd = request.getTMDirectives();
        // Each directive is overridden only when its query parameter is present; absent ones keep
        // the values the factory placed on the Request.
        if(sDescription != null) tmd.setDescription(sDescription);
        // nPriority is documented as 0 to 100, but no range is enforced at this point; the
        // validation step further down runs on the assembled Request.
        if(nPriority != null) tmd.setPriority(nPriority);
        // The routing tag is copied as given, including an empty string when opt_tag= is sent with
        // no value.
        if(sTag != null) tmd.setTag(sTag);
        // nTTL is in seconds per the parameter documentation.
        if(nTTL != null) tmd.setTTL(nTTL);

        // Notification topics go to the NM directives, separate from the TM directives above.
        NMDirectives nmd = request.getNMDirectives();
        // A repeated query parameter supplies several topics, for example
        // opt_successtopics=a&opt_successtopics=b yields [a, b]; when absent, JAX-RS may supply an
        // empty list rather than null, which would then replace the existing topics.
        if(vsSuccessTopics != null) nmd.setSuccessTopics(vsSuccessTopics);
        // Same rule as the success topics.
        if(vsFailureTopics != null) nmd.setFailureTopics(vsFailureTopics);
        // Logs the directives at fine level only, after all overrides have been applied.
        Logger.getLogger(CommandsResource.class.getName()).fine(
            java.text.MessageFormat.format("TM Directives: {0}, NM Directives: {1}", tmd, nmd)
        );

        // Created Published Parameters
        // This is a dynamic mapping.  We pull out the query parameter keys, and only use the ones in the workspace definition.
        Set<String> ppk = new HashSet<>();
        // Collects the names of the workspace's published parameters so query keys can be matched
        // against them; only exact, case-sensitive name matches count.
        for(IFMEParameter p : request.workspace.getParameters()) ppk.add(p.getName());

        // Every query parameter is examined, including the opt_ directives, so an opt_ key that
        // also names a published parameter sets both the directive and the parameter.
        for(Map.Entry<String, List<String>> pair : qp.entrySet()) {
            // Query keys that are not published parameters are ignored without error.
            if(ppk.contains(pair.getKey())) {
                // The factory-built Request creates the instance, and its concrete type, vector or
                // scalar, follows the workspace definition for that parameter.
                IInstance pp = request.createPublishedParameter(pair.getKey());

                // Only string vectors and scalar values are handled
                if(pp instanceof VectorBoundInstance) ((VectorBoundInstance)pp).setValue(new FilteredCollection<CharSequence,String>(pair.getValue()) {
                });
                else if(pp instanceof ScalarBoundInstance) ((ScalarBoundInstance)pp).setValue(pair.getValue().iterator().next());
                else throw new IllegalParameterException(
                    java.text.MessageFormat.format("Don't know how to handle published parameter type for \"{0}\"", pair.getKey()),
                    pair.getKey()
                );

                // The parameter is added only after its value is set, and only for the two handled
                // instance types, since any other type has already thrown.
                request.addPublishedParameter(pp);
            }
        }
        // Logged after the mapping loop so it shows exactly the parameters taken from the query
        // string.
        Logger.getLogger(CommandsResource.class.getName()).fine(
            java.text.MessageFormat.format("Published Parameters: {0}", request.getPublishedParameters())
        );
        // Validate Request
        vdtor.bean(request).assertValid();

        // The suffix stays null unless a source dataset matches the keyword below, and that null
        // is what later skips the temporary-file handling. The keyword is read from the
        // workspace's job submitter user properties under the HTTP_DATASET name.
        IComprehensiveProperty
            propHTTPDatasetSuffix = null,
            propHTTPDatasetKeyword = workspace.getProperties().lookup(kJobSubmitterUserPropCategory, "HTTP_DATASET")
        ;

        // Check if there is a valid keyword, then check if the workspace itself (not the properties) declares a dataset corresponding to this keyword
        datasetSearch:
        if(propHTTPDatasetKeyword != null) {
            // The labeled block lets the dataset loop jump out of the whole keyword search once a
            // match is found.
            Logger.getLogger(CommandsResource.class.getName()).fine(
                java.text.MessageFormat.format("Found HTTP dataset keyword \"{0}\"", propHTTPDatasetKeyword.getValue())
            );

            // For each source dataset, the keyword's value is looked up as a property in the
            // KEYWORD_SUFFIX category. Because the assignment is made on every pass, a dataset
            // with no match resets the suffix to null, so after a full loop without a match it is
            // null again.
            for(Dataset dataset : workspace.getDatasets().source) if((propHTTPDatasetSuffix = dataset.getProperties().lookup("KEYWORD_SUFFIX", propHTTPDatasetKeyword.getValue())) != null) {
                // Logs the suffix property's value, while its name is what builds the temp
                // resource name and the directive key.
                Logger.getLogger(CommandsResource.class.getName()).fine(
                    java.text.MessageFormat.format("Found HTTP dataset suffix \"{0}\"", propHTTPDatasetSuffix.getValue())
                );
                // The first matching source dataset wins; later datasets are not examined.
                break datasetSearch;
            }
        }

        // If null result, it's not a valid HTTP_DATASET reference.
        if(propHTTPDatasetSuffix != null) {
            // The temporary file store comes from the ResourceContext, like the factory, so it is
            // only looked up when an HTTP dataset is actually in use.
            SourceDatasetTemporaryFileStore tempstore = this.context.getResource(SourceDatasetTemporaryFileStore.class);
            // The group is "<repository>-<workspace>" and the name is "requestdata-<suffix name>".
            // For example repository Samples, workspace demo.fmw and suffix name SourceDataset
            // give "Samples-demo.fmw" and "requestdata-SourceDataset".
            UniqueResource rsrc = tempstore.acquireResource(MessageFormat.format("{0}-{1}", repository, sWorkspaceName), MessageFormat.format("requestdata-{0}", propHTTPDatasetSuffix.getName()));
            // The store hands back a UniqueResource whose file receives the source data.
            Logger.getLogger(CommandsResource.class.getName()).fine(
                MessageFormat.format("Acquired temporary resource \"{0}\"", rsrc.getFile())
            );

            // Copy the data in to the temp file
            FileOutputStream tempfileout = new FileOutputStream(rsrc.getFile());

            // The finally block always closes the output file, whether the copy succeeds, the URL
            // is rejected or the fetch fails.
            try {
                // A fetch URL takes precedence: when opt_geturl is present, the request body is
                // never read.
                if(sGetURL != null) {
                    // Logs the URL exactly as given, before any parsing.
                    Logger.getLogger(CommandsResource.class.getName()).fine(
                        MessageFormat.format("Using fetch URL \"{0}\"", sGetURL)
                    );

                    // uri and fetcher are declared outside the inner try so that they can be used
                    // by the fetch call after it.
                    URI uri;
                    IFetcher fetcher;
                    try {
                        // Parsing is done first, so a malformed string is reported as a parameter
                        // error before any fetcher is created.
                        uri = new URI(sGetURL);
                        // The factory picks a fetcher for the URI; if it refuses the URI it throws
                        // IllegalArgumentException, handled just below.
                        fetcher = FetcherFactory.getSingleton().createInstance(uri);
                    } catch(URISyntaxException e) {
                        // A syntax error is reported against opt_geturl with the offending value.
                        throw new IllegalParameterException(MessageFormat.format("The URL \"{0}\" is not valid", sGetURL), "opt_geturl", sGetURL);
                    } catch(IllegalArgumentException e) {
                        // The factory's own message is passed through to the client, still tied to
                        // opt_geturl.
                        throw new IllegalParameterException(e.getLocalizedMessage(), "opt_geturl", sGetURL);
                    }

                    // Streams the remote content straight into the temporary file.
                    fetcher.fetch(uri, tempfileout);
                } else IOUtils.copy(sourcedata, tempfileout);
            } catch(HTTPStatusException e) {
                // An upstream HTTP error from the fetch is turned into a ProxyDependencyException
                // that carries the upstream status code, so the client can tell that the remote
                // source failed rather than this request. It is caught outside the inner try, so
                // only fetch failures reach here, not URL parsing.
                throw new ProxyDependencyException(
                    MessageFormat.format("The specified \"GET\" URL request to \"{0}\" failed with HTTP status code {1} and the message \"{2}\"", sGetURL,  e.getCode(), e.getLocalizedMessage()), "opt_geturl", e.getCode()
                );
            } finally {
                // Closing here also flushes the file before its path is handed to the job. The
                // path is then stored under "<suffix name>_DATASET", for example
                // SourceDataset_DATASET, which is where the job looks for that dataset.
                IOUtils.closeQuietly(tempfileout);
            }

            // Place the resource in the request FMEDirective list using the key it was in the workspace
            request.getFMEDirectives().put(MessageFormat.format("{0}_DATASET", propHTTPDatasetSuffix.getName()), rsrc.getFile().getAbsolutePath());
        }

        // Logged after the dataset directive may have been added, so it shows the final directive
        // set.
        Logger.getLogger(CommandsResource.class.getName()).fine(
            java.text.MessageFormat.format("FME Directives: {0}", request.getFMEDirectives())
        );

        // Submit synchronously
        Logger.getLogger(CommandsResource.class.getName()).info(MessageFormat.format("Transacting Job: {0}", request));

        // Blocks until the job finishes, exactly as transact does.
        Result result = conn.transactJob(request);
        // The mapping is the same as in transact: the Result is returned in every case, and only
        // the HTTP status differs.
        switch(result.getStatus()) {
            // Falls through to the shared 422 return.
            case FME_FAILURE:
            // Falls through to the shared 422 return.
            case JOB_FAILURE:
            // A failed or aborted job yields 422 with the Result body.
            case ABORTED: return Response.status(422).entity(result).build();
            // Every other status yields 200.
            default: return Response.ok(result).build();
        }
    }

    /**
     * Reserved for multipart and form URL encoded requests; not implemented.
     * @return A 501 (Not Implemented) response
     */
    @POST
    @Path("/transactdata/{repository}/{workspace}")
    @Consumes({"multipart/form-data", "application/x-www-form-urlencoded"})
    public Response multipost()
    {
        return Response.status(501).build(); // Not Implemented
    }


    /* ====[ REST Methods: Control the Transformation Manager ]=============================================================================== */
    /**
     * Pause/unpause the Transformation Manager.  Returns a 202 (Accepted) to indicate that the full execution
     * of this call has not been completed.
     *
     * @param paused If true, pause the Transformation Manager, otherwise unpause it.
     * @return A http response status that indicates the status of the overall operation
     * @throws FMEServerException upon failure.
     */
    @ApiOperation(value = "Pause/Unpause Transformation Manager", response = AsyncJobResult.class, exampleGenerator = TransformationManagerExampler.class,
            notes = "Controls the pause state of the transformation manager.  When server maintenance is necessary while there are jobs " +
                    "currently running, it is desirable to pause all running transformations, perform any necessary server maintenenace, " +
                    "and then resume the paused transformations."
    )
    @ApiResponses({
        // The 422 describes the IllegalParameterException raised when the value field is missing.
        @ApiResponse(code = 422, message = "The boolean flag 'value' was not specified or malformed.", response = RequiredParameterResponseNode.class),
        @ApiResponse(code = 202, message = "Success.  The transformation manager is pausing.")
    })
    @POST
    @Consumes("application/x-www-form-urlencoded")
    @Path("/pause")
    public Response submit(
        @ApiParam("Flag indicating whether to pause the server or to unpause the server.  A value of 'true' will pause the " +
                  "transformation manager and a value of 'false' will unpause it.")
        @FormParam("value") Boolean paused
    ) throws FMEServerException {

        // A missing value field leaves paused null, which is rejected here before the connection
        // is touched.
        if(paused == null) throw new IllegalParameterException("The 'value' parameter is required and must be either 'true' or 'false'", "value");

        // The same call both pauses and unpauses, depending on the flag.
        conn.pause(paused);
        // 202 is returned as soon as conn.pause returns, without waiting for running jobs to reach
        // a paused state.
        return Response.status(Response.Status.ACCEPTED).build();
    }


    /**
     * Retrieve the pause status of the transformation manager
     *
     * @return The status of the transformation manager pause: true (paused), false (not paused)
     * @throws FMEServerException upon failure
     */
    @ApiOperation(value = "Pause Status of Transformation Manager", response = FieldContainer.class,
                  notes = "Retrieves the pause status of the transformation manager as a boolean flag.  A value of 'true' indicates that " +
                          "the transformation manager that is currently paused, and a value 'false' indicates that the transformation manager " +
                          "is operating normally and ready for processing jobs."
    )
    @ApiResponses({
        // Documents the only status this method builds itself; failures surface as
        // FMEServerException.
        @ApiResponse(code = 200, message = "Success.  The status flag is rendered in the response.")
    })
    @GET
    @Path("/pause")
    public Response pausestatus() throws FMEServerException {
        // The boolean from the connection is wrapped in a FieldContainer so it renders as a field
        // in JSON or XML rather than as a bare value.
        return Response.ok(FieldContainer.of(conn.isPaused())).build();
    }
}
