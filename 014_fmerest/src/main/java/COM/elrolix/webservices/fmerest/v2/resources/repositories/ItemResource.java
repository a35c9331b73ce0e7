/*
 * Serves REST requests on one repository item: deleting, downloading and replacing its file,
 * reading its typed details, and managing which services it is registered with. It also hands off
 * to sub-resources for datasets, published parameters, properties and the item's resources. Every
 * operation goes through the `original` object held in `repository`, keyed by the item name in
 * `name`, so these fields and `conn` must be set before any request method runs. Item details are
 * built once per instance by acquireDetail and cached in `detail`, and the workspace-only paths
 * reach them through acquireWorkspace. File transfers pass through temporary files from a
 * RepositoryTemporaryFileStore obtained from the Jersey resource context.
 */
package COM.elrolix.webservices.fmerest.v2.resources.repositories;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEItem;
import COM.elrolix.fmeserver.api.IFMEServiceSummary;
import COM.elrolix.utility.ds.FilteredCollection;
import COM.elrolix.web.upload.temp.UniqueResource;
import COM.elrolix.webservices.fmerest.v2.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ParameterResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.AbstractFailedNode;
import COM.elrolix.webservices.fmerest.v2.resources.core.beans.multistatus.MultiStatus;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.MutablePropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.PropertyAccessorResource;
import COM.elrolix.webservices.fmerest.v2.resources.core.propertyaccessor.beans.PropertyAccessor;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ConstRepository;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.CustomFormat;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.CustomTransformer;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IItem;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IItemDetail;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.IUpdatableProperties;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ServiceSummariesList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.ServiceSummary;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.Template;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.DatasetsList;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.Workspace;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.IParameter;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.examples.RepositoryExampler;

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
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

@Api(value = "", description = "Item Management")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class ItemResource {

	// Repository the item lives in; every item operation is called on its `original` object, and
	// its name appears in some error messages.
	ConstRepository repository;		
	// Name of the item within the repository, used as the key for every repository call, echoed in
	// error messages and passed to IOHelper.filename when downloading.
	String name;		
	
	// Used only after a registration or deregistration throws, to tell a service that does not
	// exist apart from any other failure.
	CoreConnection conn;

    // Injected by Jersey; used to obtain RepositoryTemporaryFileStore and ResourceResource
    // instances through the container rather than constructing them directly.
    @Context private ResourceContext context;

	/**
	 * Lazily acquired item detail.
	 */
	private IItemDetail detail;
	
    @ApiOperation(
        value = "Remove item", exampleGenerator = RepositoryExampler.class,
        notes = "Removes an item from a repository."
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The repository item was removed. The response body is empty.")})
    @DELETE
    public Response deleteMe() throws FMEServerException {
        // removeItem reports a missing item by returning false, so the false branch is what yields
        // the 404; no separate existence check is made first.
        if (repository.original.removeItem(name))
            return Response.noContent().build();
        else
            throw new NotFoundException(
                MessageFormat.format(
                    "The repository item \"{0}\" does not exist",
                    name
                    ),
                name
                );
    }

	
    @ApiOperation(
        value = "Retrieve item", exampleGenerator = RepositoryExampler.class,
        notes = "Downloads a repository item. This web page will only display "
                + "the response body instead of downloading the file, REST "
                + "clients should inspect the Content-Disposition header and "
                + "handle the download."
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The repository item is downloaded.")})
    @GET
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response download() throws IOException, FMEServerException {
    		// A temporary file is acquired from the store for this download; getItem then writes
    		// the item's content to that path and returns false when the item does not exist.
    		RepositoryTemporaryFileStore repostore = context.getResource(RepositoryTemporaryFileStore.class);
    		UniqueResource frsrc = repostore.acquireResource("download-item", name);
        if (!repository.original.getItem(name, frsrc.getFile().getAbsolutePath()))
            throw new NotFoundException(
                MessageFormat.format(
                    "The repository item \"{0}\" of \"{1}\" does not exist",
                    name, repository.getName()
                    ),
                name
                );
        // The file is opened here, before the response is returned, so an unreadable file fails
        // now as an IOException instead of partway through writing the body.
        final FileInputStream fin = new FileInputStream(frsrc.getFile());
        // The item name is handed to IOHelper.filename with the response builder; the operation
        // notes tell clients to read the Content-Disposition header to save the file.
        return IOHelper.filename(
            name,
            Response.ok((StreamingOutput) new StreamingOutput() {
                // Runs after download has returned, while the container writes the body; copyLarge
                // streams the whole file, and the finally block closes the file stream even if the
                // copy throws.
                public void write(OutputStream output) throws IOException, WebApplicationException {
                    try {
                        IOUtils.copyLarge(fin, output);
                    } finally {
                        IOHelper.closeNoisily(fin);
                    }
                }
            })
            ).build();
    }
    
    @ApiOperation(
        value = "Replace item", exampleGenerator = RepositoryExampler.class,
        notes = "Uploads a repository item to replace an existing one.",
        response = IItem.class
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The repository item was replaced and its meta information is rendered in the response body.")})
    @PUT
    @Consumes(MediaType.APPLICATION_OCTET_STREAM)
    public Response update(
        @ApiParam(value = "The raw repository item file data to send", required = true) InputStream stream,
        @Context Validators vdtor
        ) throws IOException {
        try {
	        	// The body is written to a temporary file before the existence check, so the
	        	// upload is fully consumed even when the item turns out not to exist. An
	        	// FMEServerException from updateItem is reported as 422, treating the server's
	        	// rejection as an unrecognized file.
	        	UniqueResource frsrc = store(stream, name);
            assertRepositoryItem();        	
            	repository.original.updateItem(name, frsrc.getFile().getAbsolutePath());
            // The response carries the item metadata returned by repository.item, not the detail
            // bean cached in `detail`.
            return Response.ok(repository.item(name)).build();
        } catch (FMEServerException e) {
            throw new UnprocessableEntityException(MessageFormat.format(
                "The file \'\'{0}\'\' is not a valid and recognized file for repository items",
                name
                ));
        } finally {
            // The request stream is closed on every path, after success and after either
            // exception.
            IOHelper.closeNoisily(stream);
        }
    }

    // Copies the stream into a temporary file tagged "upload" and named after the item, and
    // returns the handle whose file path is then passed to the repository.
    UniqueResource store(InputStream in, String sFileName) throws IOException {
		RepositoryTemporaryFileStore repostore = context.getResource(RepositoryTemporaryFileStore.class);
    		return repostore.dump(in, "upload", sFileName);
    }
    
    @ApiOperation(
        value = "Remove service registration", exampleGenerator = RepositoryExampler.class,
        notes = "Removes the registration of a service from a repository item"
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository, item, or service registration does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 204, message = "Success.  The service has been unregistered from the repository item. The response body is empty.")})
    @DELETE @Path("/services/{service}")
    public Response deleteRegisteredService(
        @ApiParam(value = "Name of the service to unregister from the repository item.")
        @PathParam("service")  String sServiceName) throws FMEServerException {
        // Existence is checked first so that a missing item and a missing registration give
        // different 404 messages; a false return from deregisterWorkspaceService means the service
        // was not registered with this item.
        assertRepositoryItem();
        if (!repository.original.deregisterWorkspaceService(name, sServiceName)) throw new NotFoundException(
            MessageFormat.format(
                "The service \"{0}\" is not registered with repository item \"{1}\" of \"{2}\"",
                sServiceName, name, repository.getName()
                ),
            sServiceName
            );
        return Response.noContent().build();
    }
    
    // Builds the type-specific detail bean on first use and caches it in `detail`, so later calls
    // on this instance return it without contacting the repository. An item whose type has no case
    // leaves `detail` null, so the lookup repeats on each call and callers receive null.
    private IItemDetail acquireDetail() throws FMEServerException {
        if (detail == null) {
            // The explicit existence check turns a missing item into a NotFoundException naming
            // the item, before its type is read.
            if (!repository.original.itemExists(name))
                throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" does not exist", name), name);
            IFMEItem item = repository.original.getItem(name);
            switch (item.getType()) {
                // Each item type is read through its own repository getter and wrapped by the
                // matching bean's create, with the repository object passed alongside.
                case WORKSPACE: {                	
                    detail = Workspace.create(
                        repository.original.getWorkspace(name), repository.original
                        );
                    break;
                }
                case CUSTOMFORMAT: {
                    detail = CustomFormat.create(
                        repository.original.getCustomFormat(name), repository.original
                        );
                    break;
                }
                case CUSTOMTRANSFORM: {
                    detail = CustomTransformer.create(
                        repository.original.getCustomTransformer(name), repository.original
                        );
                    break;
                }
                case TEMPLATE: {
                    detail = Template.create(
                        repository.original.getTemplate(name), repository.original
                        );
                    break;
                }
                default: detail = null;
            }
        }
        return detail;
    }
        
    @ApiOperation(
        value = "Retrieve information about a repository item", exampleGenerator = RepositoryExampler.class,
        notes = "Retrieves information about a repository item",
        response = IItemDetail.class
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The repository item details is rendered in the response body.")})
    @GET
    public Response get() throws FMEServerException {
        // Returns the cached or newly built detail bean; for an item type acquireDetail has no
        // case for, the entity is null.
        return Response.ok(acquireDetail()).build();
    }
    
    @ApiOperation(
        value = "Retrieve the registered services of an item", exampleGenerator = RepositoryExampler.class,
        notes = "Retrieves a list of FME Server services with which an item is registered.",
        response = ServiceSummary.class, responseContainer = "List"
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The services registered with the repository item is rendered in the response body.")})    
    @GET @Path("/services")
    public Response services() throws FMEServerException {
        // Summaries are fetched without checking the item first. A non-empty list already proves
        // the item exists, so itemExists is called only when the list is empty, which could mean
        // an unregistered item or a missing one.
        ServiceSummariesList summaries = ServiceSummariesList.create(repository.original.getServiceSummaries(name, null));
        if (summaries.isEmpty()) assertRepositoryItem();
        return Response.ok(summaries).build();
    }
    
    @ApiOperation(
        value = "Replace the registered services of an item", exampleGenerator = RepositoryExampler.class,
        notes = "Replaces the set of services to which a repository item is registered."
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 207, message = "The response body contains information about the result of the registration operation, indicating success or error status for each service."),     
        @ApiResponse(code = 200, message = "Success.  All specified services have been registered with the repository item and the results are rendered in the response body.")})
    @PUT @Path("/services")
    @Consumes("application/x-www-form-urlencoded")
    public Response putRegisteredServices(
        @ApiParam(value = "Set of service names to which to register the item.  This set replaces any services to which the item is currently registered.", required = true)
        @FormParam("services") List<String> vsServiceNames) throws FMEServerException {
        // Replaces registrations by set difference instead of clearing and re-adding, so services
        // present in both sets are untouched. For example, current {A, B} and requested [B, C]
        // give remove = {A} and add = {C}; B is neither deregistered nor re-registered. Duplicate
        // names in the request collapse in the sets.
        assertRepositoryItem();
        // FilteredCollection maps each summary to its service name through form, giving the names
        // currently registered.
        Set<String> existing = new HashSet<String>(new FilteredCollection<String, IFMEServiceSummary>(repository.original.getServiceSummaries(name, null)) {
            protected String form(IFMEServiceSummary object) {
                return object.getName();
            }
        });
        Set<String> remove = new HashSet<String>(existing);
        remove.removeAll(vsServiceNames);
        Set<String> add = new HashSet<String>(vsServiceNames);
        add.removeAll(existing);
        MultiStatus results = new MultiStatus();
        for (String sService: add)
            try {
            	repository.original.registerWorkspaceService(name, sService);
            } catch (FMEServerException e) {
                // A thrown exception counts as a failure only if the service is still not
                // registered afterwards; otherwise nothing is recorded and the final listing
                // reports it as a success. An unknown service becomes a missing conflict, anything
                // else an I/O failure.
                if (!repository.original.workspaceServiceExists(name, sService)) {
                    if (!conn.serviceExists(sService)) {
                        results.addConflict(sService, AbstractFailedNode.Reason.missing);
                    } else results.addIOFailure(sService);
                }
            }
        for (String sService: remove)
            try {
            	repository.original.deregisterWorkspaceService(name, sService);
            } catch (FMEServerException e) {
                // Mirrors the add case: a failure counts only if the registration is still
                // present, and is then split into a missing-service conflict or an I/O failure.
                if (repository.original.workspaceServiceExists(name, sService)) {
                    if (!conn.serviceExists(sService)) {
                        results.addConflict(sService, AbstractFailedNode.Reason.missing);
                    } else results.addIOFailure(sService);
                }
            }
        // Every service registered once the changes are done goes to mergeSuccess, including those
        // registered before the call, so the body describes the whole resulting set.
        for (IFMEServiceSummary summary: repository.original.getServiceSummaries(name, null))
            results.mergeSuccess(summary.getName(), ServiceSummary.create(summary));
        // results.spec() picks the status and body; the annotations document 200 when every
        // service succeeds and 207 when outcomes are mixed.
        return results.spec().build();
    }
    @ApiOperation(
        value = "Register services to an item", exampleGenerator = RepositoryExampler.class,
        notes = "Registers new services to a repository item"
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or item does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 207, message = "The response body contains information about the result of the registration operation, indicating success or error status for each service."),     
        @ApiResponse(code = 200, message = "Success.  All services have been registered with the repository item and the results are rendered in the response body.")})
    @POST @Path("/services")
    @Consumes("application/x-www-form-urlencoded")
    public Response postRegisteredServices(
        @ApiParam(value = "Set of service names to register with the repository item.", required = true)
        @FormParam("services") List<String> vsServiceNames) throws FMEServerException {
        // Adds registrations without removing any, trying each requested service in request order.
        // A failure is classified by checking first whether the registration already exists, which
        // gives an exists conflict, then whether the service exists at all, which gives a missing
        // conflict, and anything else is an I/O failure.
        assertRepositoryItem();
        MultiStatus results = new MultiStatus();
        // Collects only names registered by this call, so services registered beforehand are left
        // out of the success list below.
        List<String> names = new LinkedList<String>();
        for (String sService: vsServiceNames)
            try {
            	repository.original.registerWorkspaceService(name, sService);
                names.add(sService);
            } catch (FMEServerException e) {
                if (repository.original.workspaceServiceExists(name, sService)) {
                    results.addConflict(sService, AbstractFailedNode.Reason.exists);
                } else if (!conn.serviceExists(sService)) {
                    results.addConflict(sService, AbstractFailedNode.Reason.missing);
                } else results.addIOFailure(sService);
            }
        // Successes are built from the repository's current summaries rather than from the
        // request, keeping only the names collected above.
        for (IFMEServiceSummary summary: repository.original.getServiceSummaries(name, null))
            if (names.contains(summary.getName()))
                results.addSuccess(summary.getName(), ServiceSummary.create(summary));
        return results.spec().build();
    }
    
    // Restricts an operation to workspace items: any other detail, including null for a type
    // acquireDetail has no case for, fails with UnsupportedOperationException. A missing item
    // fails earlier with the NotFoundException from acquireDetail.
    private Workspace acquireWorkspace() throws FMEServerException {
        IItemDetail item = acquireDetail();
        if (item instanceof Workspace) {
            return (Workspace) item;
        } else throw new UnsupportedOperationException();
    }
    // Constant names match the values allowed by the dtype regex in the datasets path, so Jersey
    // can turn the path segment into a constant by name.
    public static enum DatasetType {source, destination}

    @ApiOperation(
        value = "Datasets",  exampleGenerator = RepositoryExampler.class,
        response = DatasetSetResource.class
        )
    @ApiResponses({
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class)})
    @Path("/datasets/{dtype: source|destination}")
    public DatasetSetResource datasets(@ApiParam(value = "Type of dataset, either 'source' (read) or 'destination' (write).")
    @PathParam("dtype") DatasetType type) throws FMEServerException {
        DatasetsList dataset;
        // The path regex allows only these two values, so the default branch is reached only if
        // the enum gains another constant; both cases go through acquireWorkspace and so fail for
        // non-workspace items.
        switch (type) {
            case source: dataset = acquireWorkspace().getDatasets().source; break;
            case destination: dataset = acquireWorkspace().getDatasets().destination; break;
            default: throw new UnsupportedOperationException();
        }
        // Returns a sub-resource wrapping the chosen list; Jersey dispatches the rest of the
        // request path to it.
        return new DatasetSetResource(dataset);
    }
    @ApiOperation(
        value = "[Workspaces] Published parameters", exampleGenerator = RepositoryExampler.class,
        notes = "Retrieves the published parameters of a workspace.",
        response = IParameter.class, responseContainer = "List"
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository or workspace does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The workspace name was invalid (i.e. contains invalid characters).", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The workspace published parameters is rendered in the response body.")})    
    @GET @Path("/parameters") 
    public Response parameters() throws FMEServerException {
        // Workspace-only: the parameter list comes from the cached Workspace bean.
        return Response.ok(acquireWorkspace().getParameters()).build();
    }    
    @ApiOperation(
        value = "[Workspaces] Retrieve published parameter", exampleGenerator = RepositoryExampler.class,
        notes = "Retrieves a published parameter of a workspace.",
        response = IParameter.class
        )
    @ApiResponses({
        @ApiResponse(code = 404, message = "The repository, item, or published parameter does not exist.", response = BaseResponseNode.class),
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class),
        @ApiResponse(code = 200, message = "Success.  The specified published parameter is rendered in the response body.")})    
    @GET @Path("/parameters/{pubparam}") 
    public Response parameter(
        @ApiParam(value = "Name of the published parameter to retrieve.")
        @PathParam("pubparam") String sParamName) throws FMEServerException {
        // lookup returns null for an unknown name, which becomes a 404 naming the parameter.
        IParameter param = acquireWorkspace().getParameters().lookup(sParamName);
        if (param != null) return Response.ok(param).build();
        else throw new NotFoundException(
            MessageFormat.format(
                "There is no published parameter called \"{0}\" for the workspace",
                sParamName
                ),
            sParamName
            );
    }    
    
    @ApiOperation(
        value = "Property Accessor",  exampleGenerator = RepositoryExampler.class, 
        response = MutablePropertyAccessorResource.class
        )
    @ApiResponses({
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class)})
    @Path("/properties")
    public PropertyAccessorResource properties() throws FMEServerException {
        // A null detail, for an item type acquireDetail has no case for, is reported as an item
        // without properties.
        IItemDetail item = acquireDetail();
        if (item == null) {
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" has no properties", name), name);
        }
        switch (item.getType()) {
            // Only workspaces get a writable accessor, and the updater casts the detail to
            // IUpdatableProperties, so the Workspace bean must implement that interface for
            // updates to succeed. Every other type gets a read-only accessor over its properties.
            case WORKSPACE: return new MutablePropertyAccessorResource(
                item.getProperties(),
                new MutablePropertyAccessorResource.IUpdaterLambda() {
                    // Given the changed properties by the mutable accessor, it writes them back
                    // through the cached detail bean of this instance.
                    public void update(PropertyAccessor propacc) throws FMEServerException {
                        ((IUpdatableProperties) item).updatePropertyAccessor(propacc);
                    }
                }
            ); default: return new PropertyAccessorResource(item.getProperties());
        }
    }
    

    @ApiOperation(
        value = "Resources Resource",  exampleGenerator = RepositoryExampler.class, 
        response = ResourceResource.class
        )
    @ApiResponses({
        @ApiResponse(code = 422, message = "The item name contains invalid characters.", response = ParameterResponseNode.class)})
    @Path("/resources")
    public ResourceResource resources() throws FMEServerException {
    		// The item is checked before the sub-resource is created, so a missing item fails
    		// here. The instance comes from the resource context so the container sets it up, and
    		// it is then pointed at this repository and item through its fields.
    		assertRepositoryItem();
    		ResourceResource resource = context.getResource(ResourceResource.class);
    		resource.repository = repository;
    		resource.item = name;
    		return resource;
    }

    // Shared existence check for operations that would not otherwise notice a missing item; it
    // throws NotFoundException naming the item.
    private void assertRepositoryItem() throws FMEServerException {
        if (!repository.original.itemExists(name))
            throw new NotFoundException(MessageFormat.format("The repository item \"{0}\" does not exist", name), name);
    }
}
