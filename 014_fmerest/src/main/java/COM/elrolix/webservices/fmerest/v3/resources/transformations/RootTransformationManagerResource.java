/*
 * Exposes the REST endpoints that run transformations: single-job submit (asynchronous, 202 with a
 * job ID) and transact (synchronous, 200 or 422 by job status), their list-based batch forms, and
 * a query-parameter form that also saves a source dataset to a temporary file. Each endpoint first
 * stores the path's repository and workspace names on a factory resource taken from the resource
 * context. It then reads or builds a Request, checks it, and passes it to the shared
 * CoreConnection. The batch endpoints share two helpers: validateJobRequests builds a positional
 * list of API requests with nulls for rejected ones, and processJobResult later merges the
 * connection's results with the recorded errors in that same order. Sub-paths for jobs, engines
 * and job routes are handed to other resource classes.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.client.HTTPStatusException;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v3.library.except.ProxyDependencyException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.DependenciesResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.MultiParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.IComprehensiveProperty;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Dataset;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ScalarBoundInstance;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.VectorBoundInstance;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.AsyncJobResult;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.NMDirectives;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Request;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.RequestList;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.Result;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.beans.TMDirectives;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.business.ObjectFactory;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.examples.TransformationManagerExampler;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher.FetcherFactory;
import COM.elrolix.webservices.fmerest.v3.resources.transformations.fetcher.IFetcher;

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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;

@Path("/transformations")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/transformations", description = "Transformation Manager", position = 12)
public class RootTransformationManagerResource {

    /**
     * Property category on the workspace in which post() looks up the HTTP_DATASET keyword. That
     * keyword decides which source dataset receives the uploaded or fetched data.
     */
    private static final String kJobSubmitterUserPropCategory = "fmejobsubmitter_FMEUSERPROPDATA";

    /**
     * Source of sub-resources, factories and the temporary file store. Every factory this class
     * configures is obtained through it, rather than created with new.
     */
    @Context
    private ResourceContext context_;

    /**
     * Connection through which every endpoint here submits or transacts its jobs.
     */
    @Context
    private CoreConnection conn_;

    /**
     * Sub-resource locator: JAX-RS matches the rest of the path against the returned JobsResource.
     * It is taken from the resource context rather than constructed, so its own injected fields
     * are filled.
     */
    @Path("/jobs")
    public JobsResource jobs() {
        return context_.getResource(JobsResource.class);
    }

    /**
     * Sub-resource locator for engine paths, obtained from the resource context like jobs().
     */
    @Path("/engines")
    public EnginesResource engines() {
        return context_.getResource(EnginesResource.class);
    }

    /**
     * Sub-resource locator for job route paths, obtained from the resource context like jobs().
     */
    @Path("/jobroutes")
    public JobRoutesResource config() {
        return context_.getResource(JobRoutesResource.class);
    }

    @ApiOperation(value="Submit a job for transformation (asynchronous)",
                  response=AsyncJobResult.class,
                  exampleGenerator=TransformationManagerExampler.class,
                  notes="Submits a job to run a transformation.  The submittal is asynchronous, "
                      + "and the ID of the running job is returned immediately, regardless of job status.  "
                      + "Each published parameter contains a 'value' attribute that may contain either a "
                      + "list of items or a straightforward text value depending on the type of published "
                      + "parameter.  If published parameters are omitted, default values are provided by "
                      + "the workspace.  If any directives are omitted, the server assigns default values.")
    @ApiImplicitParams({
        @ApiImplicitParam(value = "The definition of the transformation request.",
                          name = "body",
                          dataType = Request.class,
                          paramType = ParamType.body,
                          required = true)
    })
    @ApiResponses({
        @ApiResponse(code=404, message="The workspace or repository does not exist.", response=ResourceCentricResponseNode.class),
        @ApiResponse(code=422, message="Some or all of the input parameters are invalid.", response=MultiParameterResponseNode.class),
        @ApiResponse(code=202, message="Success.  The transformation request has been accepted and queued for execution.  A job ID is rendered in the response body.")
    })
    @POST
    @Path("/submit/{repository}/{workspace}")
    public Response submit(
        @ApiParam(value="The name of the repository containing the workspace to run.")
        @PathParam("repository") String repository,

        @ApiParam(value="The name of the workspace to run.")
        @PathParam("workspace") String workspace,

        @Context Validators vdtor,
        @Context HttpContext context)
      throws FMEServerException
    {
        // The path's names are stored on the factory before the body is read. Nothing later in
        // this method reads them back directly.
        EntityFactory factory = context_.getResource(EntityFactory.class);
        factory.repository = repository;
        factory.workspace = workspace;

        // Deserializes the JSON body into a Request. The subsection is set to REST_SERVICE before
        // validation, so the validator sees the final subsection.
        Request request = context.getRequest().getEntity(Request.class);
        request.assignSubsection("REST_SERVICE");
        // Validation runs before anything reaches the connection.
        vdtor.bean(request).assertValid();

        // submitJob returns the new job's ID. It is wrapped in an AsyncJobResult and sent with 202
        // Accepted without waiting for the job to run.
        return Response.status(Response.Status.ACCEPTED)
                       .entity(new AsyncJobResult(conn_.submitJob(request)))
                       .build();

    }

    @ApiOperation(value="Submit a job to run a transformation (synchronous)",
                  response=Result.class,
                  exampleGenerator=TransformationManagerExampler.class,
                  notes="Submits a job to run a transformation. The submittal is synchronous, "
                      + "and a response is not returned until the job completes.  Each published "
                      + "parameter contains a 'value' attribute that may contain either a list of "
                      + "items or a straightforward text value, depending on the type of published "
                      + "parameter.  If published parameters are omitted, default values are "
                      + "provided by the workspace.  If any directives are omitted, the server "
                      + "assigns default values.")
    @ApiImplicitParams({
        @ApiImplicitParam(name = "body",
                          dataType = Request.class,
                          paramType = ParamType.body,
                          required = true)
    })
    @ApiResponses({
        @ApiResponse(code=404, message="The workspace or repository does not exist.", response=ResourceCentricResponseNode.class),
        @ApiResponse(code=422, message="Some or all of the input parameters are invalid, or the job failed or was aborted.", response=MultiParameterResponseNode.class),
        @ApiResponse(code=200, message="Success.  The job transformation completed successfully and the results are rendered in the response body.")
    })
    @POST
    @Path("/transact/{repository}/{workspace}")
    public Response transact(
        @ApiParam(value="The name of the repository containing the workspace to run.")
        @PathParam("repository") String repository,

        @ApiParam(value="The name of the workspace to run.")
        @PathParam("workspace") String workspace,

        @Context Validators vdtor,
        @Context HttpContext context)
      throws FMEServerException
    {
        // Same preparation as submit(): names on the factory, body read, subsection assigned, bean
        // validated.
        EntityFactory factory = context_.getResource(EntityFactory.class);
        factory.repository = repository;
        factory.workspace = workspace;

        Request request = context.getRequest().getEntity(Request.class);
        request.assignSubsection("REST_SERVICE");
        vdtor.bean(request).assertValid();

        // transactJob returns only when the job has ended, and the job's status decides the HTTP
        // code.
        Result result = conn_.transactJob(request);
        // FME_FAILURE, JOB_FAILURE and ABORTED answer 422 but still carry the full Result in the
        // body. Every other status falls through to 200 with the same body.
        switch (result.getStatus()) {
        case FME_FAILURE:
        case JOB_FAILURE:
        case ABORTED:
            return Response.status(422).entity(result).build();
        default:
            return Response.ok(result).build();
        }

    }

    /**
     * Batch form of submit. It takes a RequestList body for one repository and workspace and
     * answers 202 with a list built from the connection's results, in the order the connection
     * returns them. Each entry is a job ID, an error node or a result node.
     */
    @POST
    @Path("/submitjobs/{repository}/{workspace}")
    public Response submitJobs(
        @ApiParam(value="The name of the repository containing the workspace to run.")
        @PathParam("repository") String repository,

        @ApiParam(value="The name of the workspace to run.")
        @PathParam("workspace") String workspace,

        @Context Validators vdtor,
        @Context HttpContext context)
      throws FMEServerException
    {
        // The names are set on the ObjectFactory resource before the RequestList body is read.
        ObjectFactory factory = context_.getResource(ObjectFactory.class);
        RequestList requests;

        factory.repository = repository;
        factory.workspace = workspace;
        requests = context.getRequest().getEntity(RequestList.class);

        // validateJobRequests fills both lists. apiRequests gets exactly one slot per request, and
        // errors gets one entry per rejected request.
        List<IFMETransformationRequest> apiRequests =
                                                new ArrayList<IFMETransformationRequest>();
        List<BaseResponseNode> errors = new ArrayList<BaseResponseNode>();

        validateJobRequests(requests.getRequests(), apiRequests, errors);

        // The whole positional list goes to the connection in one call, null placeholders
        // included.
        List<Object> apiResults = conn_.submitJobs(apiRequests);
        List<Object> results = new ArrayList<Object>();

        // Converts the raw results into response beans and fills the rejected slots from errors.
        processJobResult(results, apiResults, errors);

        return Response.status(Response.Status.ACCEPTED).entity(results).build();
    }

    /**
     * Synchronous batch form. Validation and merging work as in submitJobs, but the connection
     * runs the jobs. The reply is 200 even when single entries hold failed results or error nodes.
     */
    @POST
    @Path("/transactjobs/{repository}/{workspace}")
    public Response transactJobs(
        @ApiParam(value="The name of the repository containing the workspace to run.")
        @PathParam("repository") String repository,

        @ApiParam(value="The name of the workspace to run.")
        @PathParam("workspace") String workspace,

        @Context Validators vdtor,
        @Context HttpContext context)
      throws FMEServerException
    {
        ObjectFactory factory = context_.getResource(ObjectFactory.class);
        RequestList requests;

        factory.repository = repository;
        factory.workspace = workspace;
        requests = context.getRequest().getEntity(RequestList.class);

        List<IFMETransformationRequest> apiRequests =
                                                new ArrayList<IFMETransformationRequest>();
        List<BaseResponseNode> errors = new ArrayList<BaseResponseNode>();

        validateJobRequests(requests.getRequests(), apiRequests, errors);

        // processJobResult turns each returned entry into a Result, an error node or an
        // AsyncJobResult, depending on its type.
        List<Object> apiResults = conn_.transactJobs(apiRequests);
        List<Object> results = new ArrayList<Object>();

        processJobResult(results, apiResults, errors);

        return Response.ok(results).build();
    }

    /**
     * Builds apiRequests position by position from requests. A request whose published-parameter
     * map reports orphans gets a DependenciesResponseNode in errors and a null placeholder in
     * apiRequests; any other request adds its underlying API request. For example, requests [A, B,
     * C] where only B has orphans give apiRequests [A', null, C'] and errors [B's node]. An empty
     * list leaves both output lists empty.
     */
    private void validateJobRequests(List<Request> requests,
                                     List<IFMETransformationRequest> apiRequests,
                                     List<BaseResponseNode> errors)
    {
        for (Request r : requests) {
            // The orphan names are sent back to the client inside the error node, so the caller
            // sees which parameters could not be resolved.
            Set<String> ppk = r.ppmap_.orphans();
            if (!ppk.isEmpty()) {
                errors.add(new DependenciesResponseNode(
                    "Some published parameters are not resolvable.",
                    "publishedParameters",
                    ResourceCentricResponseNode.Reason.invalid,
                    ppk));
                // The null keeps every later request at its own index. processJobResult relies on
                // this when it pairs nulls with errors.
                apiRequests.add(null);
            }
            else {
                apiRequests.add(r.original_);
            }
        }
    }

    /**
     * Walks apiResults in order and appends one response bean per recognised entry. A
     * transformation result becomes a Result, a Long becomes an AsyncJobResult job ID, and an
     * FMEServerException becomes a BaseResponseNode with its message. Entries of any other type
     * are dropped, so results can be shorter than apiResults.
     */
    private void processJobResult(List<Object> results,
                                  List<Object> apiResults,
                                  List<BaseResponseNode> errors)
    {
        // Errors are used in sequence, not by index: the n-th null result takes the n-th error.
        // Continuing the example, apiResults [r1, null, r3] produce [Result, B's node, Result]. A
        // null beyond the last error adds nothing.
        Iterator<BaseResponseNode> errorsIter = errors.iterator();
        for (Object res : apiResults) {
            if (res == null) {
                if (errorsIter.hasNext()) {
                    results.add(errorsIter.next());
                }
            }
            else if (res instanceof IFMETransformationResult) {
                results.add(Result.create((IFMETransformationResult)res));
            }
            else if (res instanceof Long) {
                results.add(new AsyncJobResult(((Long)res).longValue()));
            }
            else if (res instanceof FMEServerException) {
                FMEServerException exception = (FMEServerException)res;
                results.add(new BaseResponseNode(exception.getMessage()));
            }
        }
    }

    /**
     * Synchronous run driven by query parameters. It builds an empty Request through the factory,
     * applies the opt_ directives, and turns query keys that match published parameter names into
     * published parameters, then validates. It may save the request body, or data fetched from a
     * URL, into a temporary file that becomes a dataset directive. Finally it transacts the job
     * and maps the status as transact() does.
     */
    @ApiOperation(value="Query-based job transformation submitter (synchronous)",
                  response=Result.class,
                  notes="Submits a job to run a transformation. The submittal is synchronous, "
                      + "and a response is not returned until the job completes.  Published "
                      + "parameters are specified dynamically through the use of query "
                      + "parameters. Each published parameter contains a 'value' attribute "
                      + "that may contain either a list of items or a straightforward text "
                      + "value, depending on the type of published parameter. Directives "
                      + "documented below as 'query' type parameters may be prefixed with "
                      + "'opt_' to resolve ambiguity with similarly named published parameters. "
                      + "If published parameters are omitted, default values are provided "
                      + "by the workspace.  If any directives are omitted, "
                      + "the server assigns default values.")
    @ApiResponses({
        @ApiResponse(code=501, message="Multipart and form URL-encoded MIME types are reserved for future use."),
        @ApiResponse(code=404, message="The workspace or repository does not exist.", response=ResourceCentricResponseNode.class),
        @ApiResponse(code=422, message="Some or all of the input parameters are invalid, or the job failed or was aborted.", response=MultiParameterResponseNode.class),
        @ApiResponse(code=200, message="Success.  The job transformation completed successfully and the results are rendered in the response body.")
    })
    @Consumes(value={"application/octet-stream", "*/*"})
    @POST
    @Path("/transactdata/{repository}/{workspace}")
    public Response post(
        @ApiParam(value="The name of the repository containing the workspace to run.")
        @PathParam("repository") String repository,

        @ApiParam(value="The name of the workspace to run.")
        @PathParam("workspace") String sWorkspaceName,

        @ApiParam(value="The priority of the job. Priority values must be integers between 1 and 200. "
                      + "If a request's priority value is less than 1, greater than 200, or is not specified, "
                      + "then FME Server sets it to 100.",
                  allowableValues=@ApiAllowableValues(min="1", max="200"))
        @QueryParam("opt_priority") Integer nPriority,

        @ApiParam(value="Time to live in the job queue (in seconds)",
                  allowableValues=@ApiAllowableValues(min="0"))
        @QueryParam("opt_ttl") Long nTTL,

        @ApiParam(value="Time to cancel a running job (in seconds). The minimum value is 1 second, "
                      + "values less than 1 second are ignored.",
                  allowableValues=@ApiAllowableValues(min="1"))
        @QueryParam("opt_ttc") Long nTTC,

        @ApiParam(value="Description of the request")
        @QueryParam("opt_description") String sDescription,

        @ApiParam(value="The job routing tag for the request")
        @QueryParam("opt_tag") String sTag,

        @ApiParam(value="Topics to notify upon successful completion of the transformation")
        @QueryParam("opt_successtopics") List<String> vsSuccessTopics,

        @ApiParam(value="Topics to notify upon failure to complete the transformation")
        @QueryParam("opt_failuretopics") List<String> vsFailureTopics,

        @ApiParam(value="An optional URL to fetch sourcedata from in lieu of the request body.  "
                        + "If specified, it overrides any data sent in the request body."
                        + "  HTTP and FTP protocols are supported (SSL is not currently supported).")
        @QueryParam("opt_geturl") String sGetURL,

        @ApiParam(value="The source dataset that the first reader will be initialized with. This can "
                        + "be any MIME type, except 'multipart' types, which are reserved for future "
                        + "use.  The 'application/octet-stream' type is featured here to demonstrate "
                        + "the API call.")
        InputStream sourcedata,

        @Context Validators vdtor,
        @Context UriInfo uriinfo)
      throws FMEServerException, IOException
    {
        Request request;

        // The names must be on the factory before create(). The code below reads workspace_obj and
        // repository_obj from the same factory after create() returns.
        EntityFactory factory = context_.getResource(EntityFactory.class);
        factory.repository = repository;
        factory.workspace = sWorkspaceName;

        try {
            // create() reports failures wrapped in InvocationTargetException. The catch unwraps
            // the target exception and rethrows it as an FMEServerException.
            request = factory.create(Request.class, null);
            request.assignSubsection("REST_SERVICE");
        }
        catch (InvocationTargetException e) {
            throw (FMEServerException)e.getTargetException();
        }

        // This Workspace bean is used later for its properties and source datasets when searching
        // for the HTTP dataset.
        Workspace workspace =
                Workspace.create(factory.workspace_obj, factory.repository_obj);
        Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                MessageFormat.format("Loaded workspace \"{0}\" of repository \"{1}\"",
                                     factory.workspace_obj.getName(),
                                     factory.repository_obj.getName()));

        // A copy of every query parameter, directives included. Only keys equal to a published
        // parameter name are used below, so an opt_ directive is never taken for a published
        // parameter unless one has that exact name.
        MultivaluedMap<String, String> params =
                new MultivaluedMapImpl(uriinfo.getQueryParameters());
        // Each directive is applied only when its query parameter was given. Omitted ones keep
        // whatever the freshly created request already holds.
        TMDirectives tmd = request.getTMDirectives();
        if (sDescription != null) {
            tmd.setDescription(sDescription);
        }
        if (nPriority != null) {
            tmd.setPriority(nPriority);
        }
        if (sTag != null) {
            tmd.setTag(sTag);
        }
        if (nTTL != null) {
            tmd.setTTL(nTTL);
        }
        if (nTTC != null) {
            tmd.setTTC(nTTC);
        }

        // Success and failure topic lists replace the request's notification topics only when they
        // are not null.
        NMDirectives nmd = request.getNMDirectives();
        if (vsSuccessTopics != null) {
            nmd.setSuccessTopics(vsSuccessTopics);
        }
        if (vsFailureTopics != null) {
            nmd.setFailureTopics(vsFailureTopics);
        }
        Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                MessageFormat.format("TM Directives: {0}, NM Directives: {1}",
                                     tmd, nmd));

        // Names of the workspace's published parameters, used to decide which query keys are
        // published parameters.
        Set<String> ppk = new HashSet<String>();
        for (IFMEParameter p : request.workspace_.getParameters()) {
            ppk.add(p.getName());
        }
        // Each matching key becomes a published parameter. A VectorBoundInstance takes every value
        // of the key, while a ScalarBoundInstance takes only the first. For ?COLOR=red&COLOR=blue,
        // a vector parameter gets [red, blue] and a scalar one gets red. Keys that match no
        // published parameter are skipped.
        for (Map.Entry<String, List<String>> pair : params.entrySet()) {
            if (ppk.contains(pair.getKey())) {
                IInstance pp = request.createPublishedParameter(pair.getKey());
                if (pp instanceof VectorBoundInstance) {
                    ((VectorBoundInstance)pp)
                            .setValue(new FilteredCollection<CharSequence, String>(pair.getValue()) {});
                }
                else if (pp instanceof ScalarBoundInstance) {
                    ((ScalarBoundInstance)pp).setValue(pair.getValue().iterator().next());
                }
                else {
                    // Any other instance type rejects the whole request, naming the offending key.
                    throw new IllegalParameterException(
                        MessageFormat.format(
                            "Don't know how to handle published parameter type for \"{0}\"",
                            pair.getKey()), pair.getKey());
                }
                // The parameter is added only after its value has been set.
                request.addPublishedParameter(pp);
            }
        }
        Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                MessageFormat.format("Published Parameters: {0}",
                                     request.getPublishedParameters()));

        // Validation runs after the published parameters are added and before any temporary file
        // is acquired.
        vdtor.bean(request).assertValid();

        // Find the source dataset whose keyword suffix matches the workspace's HTTP dataset keyword
        IComprehensiveProperty propHTTPDatasetSuffix = null;
        // A workspace without the HTTP_DATASET property skips the search and leaves the suffix
        // null. In that case both the request body and opt_geturl are ignored.
        IComprehensiveProperty propHTTPDatasetKeyword = workspace.getProperties()
                .lookup(kJobSubmitterUserPropCategory, "HTTP_DATASET");
        if (propHTTPDatasetKeyword != null) {
            Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                    MessageFormat.format("Found HTTP dataset keyword \"{0}\"",
                                         propHTTPDatasetKeyword.getValue()));

            // The first source dataset wins whose KEYWORD_SUFFIX category holds a property named
            // by the keyword's value. The labelled break stops the scan at that dataset; if none
            // matches, the suffix is still null after the loop.
            DATASET_SEARCH :
            for (Iterator<?> datasetIter = workspace.getDatasets().source.iterator();
                 datasetIter.hasNext(); ) {
                Dataset dataset = (Dataset)datasetIter.next();
                propHTTPDatasetSuffix = dataset.getProperties()
                        .lookup("KEYWORD_SUFFIX",
                                propHTTPDatasetKeyword.getValue());
                if (propHTTPDatasetSuffix != null) {
                    Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                            MessageFormat.format("Found HTTP dataset suffix \"{0}\"",
                                                 propHTTPDatasetSuffix.getValue()));
                    break DATASET_SEARCH;
                }
            }
        }

        // Input is read only when a matching dataset was found.
        if (propHTTPDatasetSuffix != null) {
            SourceDatasetTemporaryFileStore tempstore =
                    context_.getResource(SourceDatasetTemporaryFileStore.class);
            // The temporary resource is keyed by "repository-workspace" and named "requestdata-"
            // plus the suffix property's name. For example, repository R, workspace W and suffix
            // name S give "R-W" and "requestdata-S".
            UniqueResource rsrc =
                    tempstore.acquireResource(MessageFormat.format("{0}-{1}",
                                                                   repository, sWorkspaceName),
                                              MessageFormat.format("requestdata-{0}",
                                                                   propHTTPDatasetSuffix.getName()));
            Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                    MessageFormat.format("Acquired temporary resource \"{0}\"",
                                         rsrc.getFile()));

            // The stream is opened before the try so the finally clause closes it on every path,
            // including when URL parsing or fetching throws.
            FileOutputStream tempfileout = new FileOutputStream(rsrc.getFile());
            boolean reqHasData = false;
            try {
                // A fetch URL takes precedence, and sourcedata is then not read at all.
                if (sGetURL != null) {
                    Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                            MessageFormat.format("Using fetch URL \"{0}\"", sGetURL));

                    URI uri;
                    IFetcher fetcher;
                    // A malformed URL becomes an IllegalParameterException on opt_geturl. An
                    // IllegalArgumentException from the fetcher factory is reported with its own
                    // message.
                    try {
                        uri = new URI(sGetURL);
                        fetcher = FetcherFactory.getSingleton().createInstance(uri);
                    }
                    catch (URISyntaxException e) {
                        throw new IllegalParameterException(
                                MessageFormat.format("The URL \"{0}\" is not valid", sGetURL),
                                "opt_geturl", sGetURL);
                    }
                    catch (IllegalArgumentException e) {
                        throw new IllegalParameterException(
                                e.getLocalizedMessage(),
                                "geturl", sGetURL);
                    }
                    // A fetch that returns normally marks data as present, whatever number of
                    // bytes arrived.
                    fetcher.fetch(uri, tempfileout);

                    reqHasData = true;
                }
                else {
                    // The body counts as data only if at least one byte was copied, so an empty
                    // body sets no dataset directive.
                    int totalBytes = IOUtils.copy(sourcedata, tempfileout);
                    if (totalBytes > 0) {
                        reqHasData = true;
                    }
                }
            }
            catch (HTTPStatusException e) {
                // An HTTP error status from the fetch becomes a ProxyDependencyException carrying
                // the status code and the fetch error's message.
                throw new ProxyDependencyException(
                        MessageFormat.format(
                            "The specified \"GET\" URL request to \"{0}\" failed with HTTP status code {1}"
                            + " and the message \"{2}\"",
                            sGetURL, e.getCode(), e.getLocalizedMessage()),
                        "opt_geturl", e.getCode());
            }
            finally {
                IOUtils.closeQuietly(tempfileout);
            }

            // The directive key is the suffix property's name plus _DATASET, and its value is the
            // temporary file's absolute path; suffix name S gives S_DATASET. Without data, the
            // acquired file stays empty and no directive is added.
            if (reqHasData) {
                request.original_.getFMEDirectives().put(
                    MessageFormat.format("{0}_DATASET",
                                         propHTTPDatasetSuffix.getName()), rsrc.getFile().getAbsolutePath());
            }
        }

        // Logged after any dataset directive is added and before the job runs, so the log shows
        // the directives actually sent.
        Logger.getLogger(RootTransformationManagerResource.class.getName()).fine(
                MessageFormat.format("FME Directives: {0}", request.original_.getFMEDirectives()));

        Logger.getLogger(RootTransformationManagerResource.class.getName()).info(
                MessageFormat.format("Transacting Job: {0}", request));

        // Same status mapping as transact(): the three failure statuses give 422, and everything
        // else gives 200, always with the Result as body.
        Result result = conn_.transactJob(request);
        switch (result.getStatus()) {
        case FME_FAILURE:
        case JOB_FAILURE:
        case ABORTED:
            return Response.status(422).entity(result).build();
        default:
            return Response.ok(result).build();
        }

    }

    @POST
    @Path("/transactdata/{repository}/{workspace}")
    @Consumes(value={MediaType.MULTIPART_FORM_DATA, MediaType.APPLICATION_FORM_URLENCODED})
    public Response multipost()
    {
        return Response.status(501).build();
    }

}
