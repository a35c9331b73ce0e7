package COM.elrolix.webservices.fmerest.v2.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.ConflictException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.DetailLevelRequested;
import COM.elrolix.webservices.fmerest.v2.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v2.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlParameterInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlParameterInfoList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.MutableParameter;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceTypeInfo;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.ResourceTypeInfoList;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.examples.MountsExampler;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TestStatus;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ModelType;
import COM.elrolix.webservices.fmerest.v2.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * This resource represents the conceptual collection of shared resources. <br> This in turn may host mount points.
 *
 * Binds to <code>/resources</code>
 */
@Api(value = "/resources", description = "Shared Resource Manager")
@Path("/resources")
@Produces({"application/json", "application/xml"})
@Consumes({"application/json", "application/xml"})
public class RootMountPointsResource {

	// Injected by the JAX-RS runtime; every endpoint in this class reads and writes shared
	// resources through it.
	@Context
	private MountPointsConnection conn;

	@Context
	private ResourceContext context;

	/**
	 * See {@link #list()}
	 * 
	 * @return list of resources
	 * @throws FMEServerException
	 */
	@GET
	public Response oldList() throws FMEServerException {
		// The legacy GET /resources path returns exactly what GET /resources/connections returns.
		return list();
	}

	/**
	 * List all resources available to authorized requester
	 * 
	 * @return list of resources
	 * @throws FMEServerException
	 */
	@ApiOperation(value = "Retrieve all shared resources", notes = "Retrieves all shared resources configured on the FME Server instance.", response = Resource.class, responseContainer = "List")
	@ApiResponses({@ApiResponse(code = 200, message = "Success.  The list of shared resources is rendered in the response body.")})
	@GET
	@Path("/connections")
	public Response list() throws FMEServerException {
		ResourceList resourceList = ResourceList.create(conn.getMountPoints(null));
		// ResourceList.create may give null; the null is passed through to the response body
		// unchanged.
		if (resourceList != null) {
			for (Resource res : resourceList) {
				// Every entry is cloaked before rendering, so the listing does not expose password
				// properties.
				res.cloakPasswords();
			}
		}

		return Response.ok(resourceList).build();
	}

	/**
	 * Create a new mount point in FME Server. The resource URL of the new mount point is built from its name.
	 * 
	 * @param vdtor helps validate the supplied <code>resource</code>
	 * @param uriib helps construct URIs based on the HTTP request
	 * @param sInputResource object representing the mount point definition in HTTP entity.
	 * @return HTTP 409 if the mount point already exists
	 * @return HTTP 201 with a Location header to the mount point which has just been created
	 * @throws FMEServerException
	 */
	@ApiOperation(value = "Create a new shared resource", notes = "Creates a new shared resource. Please use GET /resources/types method to retrieve the types of resources and valid properties for each type. Creating FILE resource is not supported.", response = Resource.class, exampleGenerator = MountsExampler.class)
	@ApiResponses({
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
			@ApiResponse(code = 409, message = "The shared resource already exists.", response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 201, message = "Success.  The shared resource was created.  A URI and information about the resource is rendered in the response."),})
	@POST
	@Path("/connections")
	@Consumes({"application/json", "application/xml"})
	public Response create(@ApiParam(value = "Definition of the new shared resource.", required = true) Resource sInputResource, @Context Validators vdtor, @Context URIBuilder uriib,
			@Context DetailLevelRequested detailed) throws FMEServerException {
		// Invalid input fails here with 422, before any call to the server connection.
		vdtor.bean(sInputResource).assertValid();

		// Name clash check runs after validation and before any creation, so a duplicate name gets
		// 409 with reason "exists" and nothing is built.
		if (conn.mountPointExists(sInputResource.getName())) {
			throw new ConflictException(MessageFormat.format("Shared resource {0} already exists", sInputResource.getName()), sInputResource.getName(), ResourceCentricResponseNode.Reason.exists);
		}

		// createMountPoint only builds the resource object; nothing is stored until addMountPoint
		// runs below. test() relies on the same split to check a definition without saving it.
		IFMESharedResource newResource = conn.createMountPoint(ResourceConstants.translateResourceTypeToString(sInputResource.getType()), sInputResource.getName(),
				sInputResource.getDisplayName(), sInputResource.getDescription(), Boolean.parseBoolean(sInputResource.getIsMigratable()));
		// Properties are copied before addMountPoint, so the stored resource already holds them.
		sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());
		conn.addMountPoint(newResource);

		Resource createdResource = Resource.create(newResource);
		// Passwords are cloaked only on the Resource built for the response. newResource, which
		// holds the stored values, is not changed.
		createdResource.cloakPasswords();
		// The created entity is always rendered at high detail, whatever the request asked for.
		detailed.level = DetailLevel.high;
		// Location is the created-URI base with the new resource's name appended as a path
		// segment, so a client can follow it straight to the new resource.
		return Response.created(uriib.created().suffix(PathObj.of(newResource.getName()).toString()).build()).entity(createdResource).build();
	}

	/**
	 * Fetches information about all possible shared resource types and their associated parameters
	 * 
	 * @return 200 HTTP OK - mount type information returned in HTTP entity.
	 */
	@ApiOperation(value = "Retrieve properties of all shared resource types", notes = "Retrieves properties of all shared resource types. This information is useful when creating or modifying resources.", response = ResourceTypeInfo.class, responseContainer = "List")
	@ApiResponses({@ApiResponse(code = 200, message = "Success.  Properties of all shared resource types are rendered in the response body.")})
	@GET
	@Path("/types")
	public Response getTypes() throws FMEServerException {
		// This list of types is fixed here rather than read from the server. FILE is listed for
		// completeness even though create() notes that creating FILE resources is not supported.
		ResourceTypeInfo fileTypeInfo = new ResourceTypeInfo();
		fileTypeInfo.setType(ResourceConstants.ResourceType.FILE);
		fileTypeInfo.setDescription("File based resource");
		fileTypeInfo.addProperties(MutableParameter.createParameter("DIR", ParameterFactory.Types.TEXT, "", "Directory of a file based resource", ModelType.string));

		ResourceTypeInfo networkTypeInfo = new ResourceTypeInfo();
		networkTypeInfo.setType(ResourceConstants.ResourceType.NETWORK);
		networkTypeInfo.setDescription("Network based resource");
		networkTypeInfo.addProperties(MutableParameter.createParameter("DIR", ParameterFactory.Types.TEXT, "", "Directory of a network file based resource", ModelType.string));

		ResourceTypeInfo s3TypeInfo = new ResourceTypeInfo();
		s3TypeInfo.setType(ResourceConstants.ResourceType.AWS_S3);
		s3TypeInfo.setDescription("Amazon S3 bucket");
		s3TypeInfo.addProperties(MutableParameter.createParameter("BUCKET", ParameterFactory.Types.TEXT, "", "Amazon S3 bucket name", ModelType.string));
		s3TypeInfo.addProperties(MutableParameter.createParameter("FOLDER", ParameterFactory.Types.TEXT, "", "Folder inside the Amazon S3 bucket", ModelType.string));
		s3TypeInfo.addProperties(MutableParameter.createParameter("ACCESS_KEY_ID", ParameterFactory.Types.TEXT, "", "Access key for the Amazon S3 bucket", ModelType.string));
		// PASSWORD marks the secret key as a password parameter, unlike the other S3 fields, which
		// are plain TEXT.
		s3TypeInfo.addProperties(MutableParameter.createParameter("SECRET_ACCESS_KEY", ParameterFactory.Types.PASSWORD, "", "Secret key for the Amazon S3 bucket", ModelType.string));

		ResourceTypeInfoList typeInfoList = new ResourceTypeInfoList();
		typeInfoList.add(fileTypeInfo);
		typeInfoList.add(networkTypeInfo);
		typeInfoList.add(s3TypeInfo);

		return Response.ok(typeInfoList).build();
	}

	/**
	 * Fetches the parameters for generating file download URLs of the shared resource types that support it
	 * 
	 * @return 200 HTTP OK - download URL parameter information returned in HTTP entity.
	 */
	@ApiOperation(value = "Retrieve parameters for generating file download URL of all shared resource types", notes = "Retrieve parameters for generating file download URL of all shared resource types. Shared "
			+ "resource types that are not listed in the response body do not support generating file download URL.", response = FileUrlParameterInfo.class, responseContainer = "List")
	@ApiResponses({@ApiResponse(code = 200, message = "Success.  Parameters for generating file download URL are rendered in the response body.")})
	@GET
	@Path("/directdownloadurlparameters")
	public Response getDownloadLinkParameters() throws FMEServerException {
		// Resource types absent from this list do not support direct download URLs.
		return Response.ok(FileUrlParameterInfoList.createFileUrlParameterInfoList(this.conn.getDownloadUrlParameterInfoList())).build();
	}

	/**
	 * Fetches the parameters for generating file upload URLs of the shared resource types that support it
	 * 
	 * @return 200 HTTP OK - upload URL parameter information returned in HTTP entity.
	 */
	@ApiOperation(value = "Retrieve parameters for generating file upload URL of all shared resource types", notes = "Retrieve parameters for generating file upload URL of all shared "
			+ "resource types. Shared resource types that are not listed in the response body do not support generating file upload URL.", response = FileUrlParameterInfo.class, responseContainer = "List")
	@ApiResponses({@ApiResponse(code = 200, message = "Success.  Parameters for generating file upload URL are rendered in the response body.")})
	@GET
	@Path("/directuploadurlparameters")
	public Response getUploadLinkParameters() throws FMEServerException {
		// Resource types absent from this list do not support direct upload URLs.
		return Response.ok(FileUrlParameterInfoList.createFileUrlParameterInfoList(this.conn.getUploadUrlParameterInfoList())).build();
	}

	/**
	 * Test the new non-persisted Shared Resource
	 * 
	 * @param vdtor helps validate the supplied <code>resource</code>
	 * @param sInputResource object representing the mount point definition in HTTP entity.
	 * @return 200 HTTP OK - mount type specifc test return in HTTP entity status tag
	 * @throws FMEServerException
	 */
	@ApiOperation(value = "Test new shared resource definition", notes = "Performs a test on the shared resource definition to see if the definition is valid.", response = TestStatus.class, exampleGenerator = MountsExampler.class)
	@ApiResponses({
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
			@ApiResponse(code = 200, message = "Success. The shared resource test result is rendered in the response body.")})
	@POST
	@Path("/test")
	@Consumes({"application/json", "application/xml"})
	public Response test(@ApiParam(value = "Definition of the shared resource.", required = true) Resource sInputResource, @Context Validators vdtor) throws FMEServerException {

		vdtor.bean(sInputResource).assertValid();

		// addMountPoint is never called, so the tested definition is never persisted. The name is
		// not checked for existence, so a definition may reuse an existing name.
		IFMESharedResource newResource = this.conn.createMountPoint(ResourceConstants.translateResourceTypeToString(sInputResource.getType()), sInputResource.getName(),
				sInputResource.getDisplayName(), sInputResource.getDescription(), Boolean.parseBoolean(sInputResource.getIsMigratable()));

		sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());

		// test the new non-persisted mount point from the POST
		TestStatus status = TestStatus.create(this.conn.testSharedResource(newResource));

		return Response.ok(status).build();
	}

	/**
	 * Legacy sub resource identified by its name
	 * 
	 * @param sName literal mount point name from request URI
	 * @return <code>OldMountPointResource</code> sub resource for the identified mount point name
	 * @throws FMEServerException if the shared resource does not exist
	 */
	@Path("/{resource}")
	public OldMountPointResource oldGet(@PathParam("resource") String sName) throws FMEServerException {
		// reserved path names are rejected as unprocessable
		if (sName.equals("connections") || sName.equals("types")) {
			throw new UnprocessableEntityException(MessageFormat.format("The shared resource name \"{0}\" is not valid for this URL endpoint.", sName));
		}

		// Existence is checked before getMountPoint, so a missing name maps to 404 with the name
		// attached.
		if (this.conn.mountPointExists(sName)) {
			MountPoint mp = MountPoint.create(this.conn.getMountPoint(sName));
			// The sub-resource comes from ResourceContext so that its own @Context fields are
			// injected. mp is assigned afterwards, before the sub-resource is returned.
			OldMountPointResource resource = context.getResource(OldMountPointResource.class);
			resource.mp = mp;
			return resource;
		} else {
			throw new NotFoundException(MessageFormat.format("The shared resource \"{0}\" does not exist", sName), sName);
		}
	}

	/**
	 * Obtain the resource for the identified resource name
	 * 
	 * @param sName literal mount point name from request URI
	 * @return <code>MountPointResource</code> sub resource for the identified mount point name
	 * @throws FMEServerException if the shared resource does not exist
	 */
	@ApiOperation(value = "Shared resource", response = MountPointResource.class, exampleGenerator = MountsExampler.class)
	@ApiResponses({@ApiResponse(code = 404, message = "The requested shared resource does not exist.", response = ResourceCentricResponseNode.class)})
	@Path("/connections/{resource}")
	public MountPointResource get(@ApiParam(value = "Name of a shared resource.  Can contain only alphanumeric characters.") @PathParam("resource") String sName) throws FMEServerException {
		// Same lookup as oldGet, minus the reserved-name check. Under /connections/ the names
		// "connections" and "types" are not shadowed.
		if (this.conn.mountPointExists(sName)) {
			MountPoint mp = MountPoint.create(this.conn.getMountPoint(sName));
			MountPointResource resource = context.getResource(MountPointResource.class);
			resource.mp = mp;
			return resource;
		} else {
			throw new NotFoundException(MessageFormat.format("The shared resource \"{0}\" does not exist", sName), sName);
		}
	}

}
