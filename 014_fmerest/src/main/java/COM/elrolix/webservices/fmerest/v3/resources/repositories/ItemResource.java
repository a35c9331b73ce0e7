/*
 * Serves one repository item over REST: deleting it, downloading or replacing its file, describing
 * it, managing the services it is registered with, and exposing workspace datasets, published
 * parameters, properties and resources. Every handler reads the repository, name and conn fields,
 * which the class itself never assigns, so they must be set before a request reaches it. Backend
 * work goes through repository.original. Uploads and downloads pass through temporary files from
 * RepositoryTemporaryFileStore, which is looked up via the injected ResourceContext. Item details
 * are built once by acquireDetail and cached in detail; the get, properties, datasets and
 * parameter handlers all read from that cache, and the workspace-only ones go through
 * acquireWorkspace.
 */
package COM.elrolix.webservices.fmerest.v3.resources.repositories;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.AcceptMIMEAdapterFilterV3;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v3.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.MutablePropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v3.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.CustomFormat;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.CustomTransformer;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.IItem;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.IUpdatableProperties;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ServiceSummariesList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.ServiceSummary;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.Template;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.DatasetsList;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.Workspace;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.examples.RepositoryExampler;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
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

@Api(value="", description="Item Management")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ItemResource {
    /**
     * Its original member is the backend repository that every handler calls; getName() supplies
     * the repository name used in some error messages.
     */
    ConstRepository repository;
    /**
     * Item name used both as the key for each backend call and as the subject of the
     * NotFoundException messages.
     */
    String name;
    /**
     * Consulted only after a registration or deregistration fails, to check whether the service
     * exists at all, which separates a "missing" conflict from an I/O failure.
     */
    CoreConnection conn;
    @Context
    private ResourceContext context;
    /**
     * Lazily built view of the item, filled on the first acquireDetail call; it stays null for an
     * item type that the switch there does not handle, so such items are looked up again on each
     * call.
     */
    private IItem detail;

    public ItemResource() {}

    @ApiOperation(value="Remove item", notes="Removes an item from a repository.", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=204, message="Success.  The repository item was removed. The response body is empty.")
    })
    @DELETE
    public Response deleteMe() throws FMEServerException {
        // removeItem reports absence by returning false rather than throwing, and that false
        // becomes a 404 here.
        if(repository.original.removeItem(name)) {
            return Response.noContent().build();

        } else {
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" does not exist", name), name);
        }
    }

    @ApiOperation(value="Retrieve item", notes="Downloads a repository item. This web page will only display the response body instead of downloading the file. REST clients should inspect the Content-Disposition header and handle the download.", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=200, message="Success.  The repository item is downloaded.")
    })
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    @GET
    public Response download(@ApiParam("Specifies the response content-type.  Use this query parameter when it is not possible to control the response format in the HTTP 'Accept' header.  This query parameter is usually used to download a file without having to set the HTTP 'Accept' header.") @QueryParam("accept") AcceptMIMEAdapterFilterV3.AcceptExtension format) throws IOException, FMEServerException {
        RepositoryTemporaryFileStore repostore = context.getResource(RepositoryTemporaryFileStore.class);
        // The temporary file is keyed by the purpose "download-item" and the item name; getItem
        // then writes the item's content to that file's absolute path and returns false if the
        // item is absent.
        UniqueResource frsrc = repostore.acquireResource("download-item", name);
        if(repository.original.getItem(name, frsrc.getFile().getAbsolutePath())) {
            // The stream is opened now, while the handler can still fail with an exception, but it
            // is read and closed only later, in write(), once the framework streams the body.
            final InputStream fin = new FileInputStream(frsrc.getFile());
            return IOHelper.filename(name, Response.ok(new StreamingOutput() {
                @Override
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        // copyLarge copies in chunks without buffering the whole file, so items
                        // larger than 2 GB still stream correctly.
                        IOUtils.copyLarge(fin, output);

                    } finally {
                        // Closing in finally releases the file handle even when the client
                        // disconnects and the copy throws.
                        IOHelper.closeNoisily(fin);
                    }
                }
            })).build();

        } else {
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" of \"{1}\" does not exist", name, repository.getName()), name);
        }
    }

    @ApiOperation(value="Replace item", notes="Uploads a repository item to replace an existing one. Note: This version of the FME Server REST API does not replicate all of the functionality available in the Publish to FME Server wizard of FME Workbench. For more information, see \"Publishing to FME Server\" in the FME Desktop Help (https://docs.vendor.example/fme/html/FME_Desktop_Documentation/FME_Workbench/Workbench/publishing_to_fme_server.htm).", response=IItem.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=200, message="Success.  The repository item was replaced and its metadata is rendered in the response body.")
    })
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    @PUT
    public Response update(@ApiParam(required=true, value="The raw file data to upload")  InputStream stream, @Context Validators vdtor) throws FMEServerException, IOException {
        try {
            // The request body is first written to a temporary file, because updateItem takes a
            // file path rather than a stream; afterwards repository.item(name) fetches the
            // refreshed metadata for the 200 body.
            UniqueResource frsrc = store(stream, name);
            repository.original.updateItem(name, frsrc.getFile().getAbsolutePath());
            return Response.ok(repository.item(name)).build();

        } catch(FMEServerException e) {
            // A GENERAL-type backend error during the update is treated as an unrecognised upload
            // and reported as 422; every other error type propagates unchanged.
            if(e.getExceptionType() == FMEServerException.FMEServerExceptionType.GENERAL) {
                throw new UnprocessableEntityException(MessageFormat.format("The file ''{0}'' is not a valid and recognized file for repository items", name));

            } else {
                throw e;
            }
        } finally {
            // The request stream is closed on every path, whether the update succeeded, was mapped
            // to 422 or was rethrown.
            IOHelper.closeNoisily(stream);
        }
    }

    /**
     * Copies the stream into a temporary file named after sFileName through the store's dump and
     * returns the handle whose getFile() holds the bytes.
     */
    UniqueResource store(InputStream in, String sFileName) throws IOException {
        return context.getResource(RepositoryTemporaryFileStore.class).dump(in, sFileName);
    }

    @ApiOperation(value="Remove service registration", notes="Removes the registration of a service from a repository item", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository, item, or service registration does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=204, message="Success.  The service has been unregistered from the repository item. The response body is empty.")
    })
    @Path("/services/{service}")
    @DELETE
    public Response deleteRegisteredService(@ApiParam("Name of the service to unregister from the repository item.") @PathParam("service") String sServiceName) throws FMEServerException {
        // A false result means the service was not registered with this item, which becomes a 404
        // naming the service rather than the item.
        if(!repository.original.deregisterWorkspaceService(name, sServiceName)) {
            throw new NotFoundException(MessageFormat.format("The service \"{0}\" is not registered with repository item \"{1}\" of \"{2}\"", sServiceName, name, repository.getName()), sServiceName);
        }

        return Response.noContent().build();
    }

    /**
     * Checks itemExists before fetching so that a missing item gives a 404 instead of a backend
     * error, then picks the bean factory that matches the item's type; each factory also receives
     * repository.original so the bean can refer back to the repository.
     */
    private IItem acquireDetail() throws FMEServerException {
        if(detail == null) {
            if(repository.original.itemExists(name)) {
                IFMEItem item = repository.original.getItem(name);
                switch(item.getType()) {
                case TEMPLATE:
                    detail = Template.create(repository.original.getTemplate(name), repository.original);
                    break;

                case WORKSPACE:
                    detail = Workspace.create(repository.original.getWorkspace(name), repository.original);
                    break;

                case CUSTOMFORMAT:
                    detail = CustomFormat.create(repository.original.getCustomFormat(name), repository.original);
                    break;

                case CUSTOMTRANSFORM:
                    detail = CustomTransformer.create(repository.original.getCustomTransformer(name), repository.original);
                    break;

                default:
                    detail = null;
                }

            } else {
                throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" does not exist", name), name);
            }
        }

        return detail;
    }

    @ApiOperation(value="Retrieve information about a repository item", notes="Retrieves information about a repository item", response=IItem.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=200, message="Success.  The repository item details are rendered in the response body.")
    })
    @GET
    public Response get() throws FMEServerException {
        // The body is whatever acquireDetail cached, which is null for an item type outside the
        // four handled cases.
        return Response.ok(acquireDetail()).build();
    }

    @ApiOperation(value="Retrieve the registered services of an item", notes="Retrieves a list of FME Server services with which a repository item is registered.", response=ServiceSummary.class, responseContainer="List", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=200, message="Success.  The services registered with the repository item are rendered in the response body.")
    })
    @Path("/services")
    @GET
    public Response services() throws FMEServerException {
        ServiceSummariesList summaries = ServiceSummariesList.create(repository.original.getServiceSummaries(name, null));
        return Response.ok(summaries).build();
    }

    @ApiOperation(value="Replace the registered services of an item", notes="Replaces the set of FME Server services with which a repository item is registered.", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=207, message="The response body contains information about the result of the registration, indicating success or error status for each service."),
        @ApiResponse(code=200, message="Success.  All specified services have been registered with the repository item, and the results are rendered in the response body.")
    })
    @Path("/services")
    @PUT
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response putRegisteredServices(@ApiParam(value="Set of FME Server service names with which to register the item.  This set replaces any services with which the item is currently registered.", required=true) @FormParam("services") List<String> vsServiceNames) throws FMEServerException {
        // FilteredCollection maps each backend service summary through form() to its name, giving
        // the set of services currently registered with the item.
        Set<String> existing = new HashSet<String>(new FilteredCollection<String, IFMEServiceSummary>(repository.original.getServiceSummaries(name, null)) {
            @Override
            protected String form(IFMEServiceSummary object) {
                return object.getName();
            }
        });
        // A set difference yields the changes: with existing {A, B} and requested [B, C], remove
        // becomes {A} and add becomes {C}, while B is left untouched.
        Set<String> remove = new HashSet<String>(existing);
        remove.removeAll(vsServiceNames);

        Set<String> add = new HashSet<String>(vsServiceNames);
        add.removeAll(existing);

        MultiStatus results = new MultiStatus();
        // A failed registration is reported only if the service is still not registered
        // afterwards; if the backend threw but the registration took effect anyway, the error is
        // ignored.
        for(String sService : add) {
            try {
                repository.original.registerWorkspaceService(name, sService);

            } catch(FMEServerException e) {
                if(!repository.original.workspaceServiceExists(name, sService)) {
                    if(!conn.serviceExists(sService)) {
                        results.addConflict(sService, AbstractFailedNode.Reason.missing);
                        // A service that does not exist on the server is recorded only as a
                        // "missing" conflict, and continue skips the I/O failure entry below.
                        continue;
                    }
                    results.addIOFailure(sService);
                }
            }
        }
        for(String sService : remove) {
            try {
                repository.original.deregisterWorkspaceService(name, sService);

            } catch(FMEServerException e) {
                // This mirrors the add loop: a failed deregistration counts only if the service is
                // still registered afterwards.
                if(repository.original.workspaceServiceExists(name, sService)) {
                    if(!conn.serviceExists(sService)) {
                        results.addConflict(sService, AbstractFailedNode.Reason.missing);
                        continue;
                    }
                    results.addIOFailure(sService);
                }
            }
        }
        // should be a success, report...
        for(IFMEServiceSummary summary : repository.original.getServiceSummaries(name, null)) {
            results.mergeSuccess(summary.getName(), ServiceSummary.create(summary));
        }
        // spec() turns the collected successes, conflicts and failures into the response.
        return results.spec().build();
    }

    @ApiOperation(value="Register services with an item", notes="Registers FME Server services with a repository item", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or item does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=207, message="The response body contains information about the result of the registration, indicating success or error status for each service."),
        @ApiResponse(code=200, message="Success.  All services have been registered with the repository item, and the results are rendered in the response body.")
    })
    @Path("/services")
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response postRegisteredServices(@ApiParam(value="Set of service names to register with the repository item.", required=true) @FormParam("services") List<String> vsServiceNames) throws FMEServerException {
        // Unlike the PUT handler, this handler checks up front that the item exists, so a missing
        // item gives a 404 before any registration is attempted.
        if(!repository.original.itemExists(name)) {
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" does not exist", name), name);
        }

        MultiStatus results = new MultiStatus();
        // This list records only the services that this request registered successfully, so that
        // services registered earlier are not reported as successes below.
        List<String> names = new LinkedList<String>();
        for(String sService : vsServiceNames) {
            try {
                repository.original.registerWorkspaceService(name, sService);
                names.add(sService);

            } catch(FMEServerException e) {
                // Each failure is classified in order: a service already registered gives an
                // "exists" conflict, a service unknown to the server gives a "missing" conflict,
                // and anything else is counted as an I/O failure.
                if(repository.original.workspaceServiceExists(name, sService)) {
                    results.addConflict(sService, AbstractFailedNode.Reason.exists);

                } else if(!conn.serviceExists(sService)) {
                    results.addConflict(sService, AbstractFailedNode.Reason.missing);

                } else {
                    results.addIOFailure(sService);
                }
            }
        }
        // Summaries are read back from the backend, so each success entry carries the server's
        // view of a registration made in this request.
        for(IFMEServiceSummary summary : repository.original.getServiceSummaries(name, null)) {
            if(names.contains(summary.getName())) {
                results.addSuccess(summary.getName(), ServiceSummary.create(summary));
            }
        }
        return results.spec().build();
    }

    /**
     * Any item that is not a Workspace, including an unsupported type whose detail is null, makes
     * this throw UnsupportedOperationException, so workspace-only endpoints fail for templates,
     * custom formats and custom transformers.
     */
    private Workspace acquireWorkspace() throws FMEServerException {
        IItem item = acquireDetail();
        if(item instanceof Workspace) {
            return (Workspace) item;
        }

        else throw new UnsupportedOperationException();
    }

    /**
     * The constant names match the path pattern "source|destination" and are resolved from the
     * dtype segment by name.
     */
    public static enum DatasetType {
        source, destination
    }

    @ApiOperation(value="Datasets", response=DatasetSetResource.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters.")
    })
    @Path("/datasets/{dtype: source|destination}")
    public DatasetSetResource datasets(@ApiParam("Type of dataset, either 'source' (read) or 'destination' (write).") @PathParam("dtype") DatasetType type) throws FMEServerException {
        DatasetsList dataset;
        // Both cases build the item detail first, so a missing item gives a 404 here and a
        // non-workspace item gives UnsupportedOperationException.
        switch(type) {
        case source:
            dataset = acquireWorkspace().getDatasets().source;
            break;

        case destination:
            dataset = acquireWorkspace().getDatasets().destination;
            break;

        default:
            throw new UnsupportedOperationException();
        }
        // The chosen dataset list is wrapped in a subresource that handles the rest of the path.
        return new DatasetSetResource(dataset);
    }

    @ApiOperation(value="[Workspaces] Published parameters", notes="Retrieves the published parameters of a workspace.", response=IParameter.class, responseContainer="List", exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository or workspace does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The workspace name was invalid (i.e. contains invalid characters)."),
        @ApiResponse(code=200, message="Success.  The workspace published parameters are rendered in the response body.")
    })
    @Path("/parameters")
    @GET
    public Response parameters() throws FMEServerException {
        return Response.ok(acquireWorkspace().getParameters()).build();
    }

    @ApiOperation(value="[Workspaces] Retrieve published parameter", notes="Retrieves a published parameter of a workspace.", response=IParameter.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=404, response=BaseResponseNode.class, message="The repository, item, or published parameter does not exist."),
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters."),
        @ApiResponse(code=200, message="Success.  The specified published parameter is rendered in the response body.")
    })
    @Path("/parameters/{pubparam}")
    @GET
    public Response parameter(@ApiParam("Name of the published parameter to retrieve.") @PathParam("pubparam") String sParamName) throws FMEServerException {
        // lookup returns null for an unknown parameter name, and that null becomes a 404 naming
        // the parameter.
        IParameter param = acquireWorkspace().getParameters().lookup(sParamName);
        if(param != null) {
            return Response.ok(param).build();
        }

        else {
            throw new NotFoundException(MessageFormat.format("There is no published parameter called \"{0}\" for the workspace", sParamName), sParamName);
        }
    }

    @ApiOperation(value="Property Accessor", response=MutablePropertyAccessorResource.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters.")
    })
    @Path("/properties")
    public PropertyAccessorResource properties() throws FMEServerException {
        // A null detail means the item's type had no bean, which is reported as a 404 because
        // there are no properties to expose.
        final IItem item = acquireDetail();
        if(item == null) {
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" has no properties", name), name);
        }
        switch(item.getType()) {
        case WORKSPACE:
            // Only workspaces receive a writable accessor; its updater casts the captured item to
            // IUpdatableProperties, so a workspace bean that did not implement that interface
            // would fail with ClassCastException on update.
            return new MutablePropertyAccessorResource(item.getProperties(), new MutablePropertyAccessorResource.IUpdaterLambda() {
                @Override
                public void update(PropertyAccessor propacc) throws FMEServerException {
                    ((IUpdatableProperties) item).updatePropertyAccessor(propacc);
                }
            });

        default:
            // Every other item type gets a read-only accessor over the same properties.
            return new PropertyAccessorResource(item.getProperties());
        }
    }

    @ApiOperation(value="Resources Resource", response=ResourceResource.class, exampleGenerator=RepositoryExampler.class)
    @ApiResponses({
        @ApiResponse(code=422, response=ParameterResponseNode.class, message="The item name contains invalid characters.")
    })
    @Path("/resources")
    public ResourceResource resources() throws FMEServerException {
        // The subresource is obtained from the ResourceContext rather than constructed directly,
        // so the framework performs its injection first; only then are the repository and item
        // name copied onto its fields.
        ResourceResource resource = context.getResource(ResourceResource.class);
        resource.repository = repository;
        resource.item = name;
        return resource;
    }
}
