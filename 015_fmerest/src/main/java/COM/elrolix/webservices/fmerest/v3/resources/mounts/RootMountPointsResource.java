/*
 * Serves the REST endpoints under /resources that list, create and test shared resource
 * connections, describe the supported resource types, and hand per-connection requests to a
 * sub-resource. Create and both test endpoints share one flow: validate the request body, build an
 * IFMESharedResource through the injected MountPointsConnection, then copy the body's properties
 * onto it. Only create goes on to call addMountPoint, so the test endpoints never store what they
 * build. testOverride first merges the body with the stored connection through the static
 * mergeInputResourceWithOriginal. get fetches the stored connection and passes it to a
 * container-built MountPointResource.
 */
package COM.elrolix.webservices.fmerest.v3.resources.mounts;

import COM.elrolix.fme.api.DirectivesBuilder;
import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlParameterInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.FileUrlParameterInfoList;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.MutableParameter;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.ResourcePaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.ResourceTypeInfo;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.beans.ResourceTypeInfoPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.mounts.examples.MountsExampler;
import COM.elrolix.webservices.fmerest.v3.resources.notifications.beans.TestStatus;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ModelType;
import COM.elrolix.webservices.fmerest.v3.resources.repositories.beans.workspace.pubparam.ParameterFactory;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Api(
		value = "/resources",
		description = "Resource Manager",
		position = 9
	)
@Path("/resources")
@Produces("application/json") // default content type
@Consumes("application/json") // default content type
public class RootMountPointsResource {

	/**
	 * Injected connection behind every endpoint except getTypes: listing, counting, creating,
	 * adding, testing and the URL-parameter lookups all go through it.
	 */
	@Context private MountPointsConnection conn_;
	/**
	 * get uses this so the MountPointResource it returns is created by the container rather than
	 * with new, before its pre-fetched field is set by hand.
	 */
	@Context private ResourceContext context_; // used for sub-resource instantiation

	@ApiOperation(
			value = "Retrieve resource connections",
			notes = "Retrieves all resource connections configured on the FME Server instance.",
			response = ResourcePaginationContainer.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Success.  The list of resource connections is rendered in the response body.")
		})
	@GET
	@Path("/connections")
	public Response list(
			@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. "
										+ " If specified, 'limit' must also be specified.")
				@QueryParam("offset") @DefaultValue("-1") int nOffset,
			@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging. "
										+ " If specified, 'offset' must also be specified.")
				@QueryParam("limit") @DefaultValue("-1") int nLimit,
			@ApiParam(value = "If specified, only resource connections owned by the specified user will be returned.")
				@QueryParam("owner") String owner
		) throws FMEServerException {
		// offset and limit both default to -1 when the query omits them, and the same values go
		// both into the directives and into the pagination container. The count calls below
		// receive null instead of these directives, so the total comes from an unpaged query.
		Map<String, String> directives = DirectivesBuilder.start().sharedResourceLimit(nOffset, nLimit).build();
		// A null owner and an empty one both take the unfiltered branch, so ?owner= with no value
		// returns every connection, the same as leaving the parameter out.
		return Response.ok(owner != null && !owner.isEmpty()
				? ResourcePaginationContainer.create(conn_.getMountPointsOwned(owner, directives), conn_.getNumMountPointsOwned(owner, null), nLimit, nOffset)
				: ResourcePaginationContainer.create(conn_.getMountPoints(directives), conn_.getNumMountPoints(null), nLimit, nOffset)
			).build();
	}

	@ApiOperation(
			value = "Create a resource connection",
			notes = "Creates a resource connection. Use method GET /resources/types to retrieve the valid types of resources and valid properties for each type. Creating FILE resource is not supported.",
			exampleGenerator = MountsExampler.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
			@ApiResponse(code = 409, message = "The resource connection already exists.", response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 201, message = "Success.  The resource connection was created.  A URI is rendered in the response.")
		})
	@POST
	@Path("/connections")
	public Response create(
			@ApiParam(value = "Definition of the new resource connection.", required = true)
				Resource sInputResource,
			@Context Validators vdtor,
			@Context URIBuilder uriib
		) throws FMEServerException {
		// Validation runs before any server call, so an invalid body stops here and
		// createMountPoint is never reached.
		vdtor.bean(sInputResource).assertValid();
		// The body's type enum is translated to the server's type string. isMigratable arrives as
		// a string and goes through Boolean.parseBoolean, so any value other than "true" in any
		// letter case, null included, becomes false.
		IFMESharedResource newResource = conn_.createMountPoint(
				ResourceConstants.translateResourceTypeToString(sInputResource.getType()),
				sInputResource.getName(), sInputResource.getDisplayName(), sInputResource.getDescription(),
				Boolean.parseBoolean(sInputResource.getIsMigratable())
			);
		// createMountPoint takes only the basic settings, so the body's properties are copied in a
		// separate step. That step must come before addMountPoint so the stored connection carries
		// them.
		sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());
		conn_.addMountPoint(newResource); // create does not automatically add the resource
		// The Location URI is the created-URI base with the new connection's name appended through
		// PathObj, so the returned link points at the same path that get serves.
		return Response.created(
				uriib.created()
					.suffix(PathObj.of(newResource.getName()).toString())
					.build()
			).build();
	}

	@ApiOperation(
			value = "Retrieve properties of all resource types",
			notes = "Retrieves properties of all resource types. This information is useful when creating or modifying resources.",
			response = ResourceTypeInfoPaginationContainer.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Success.  Properties of all resource types are rendered in the response body.")
		})
	@GET
	@Path("/types")
	public Response getTypes() throws FMEServerException {
		// The type list is built here in code, not read from the server. Each property gets a
		// name, a parameter type, an empty default, a description, a model type and a final flag,
		// which is true only for the S3 FOLDER property.
		ResourceTypeInfo fileTypeInfo = new ResourceTypeInfo();
		fileTypeInfo.setType(ResourceConstants.ResourceType.FILE);
		fileTypeInfo.setDescription("File based resource");
		fileTypeInfo.addProperties(MutableParameter.createParameter("DIR", ParameterFactory.Types.TEXT, "", "Directory of a local file based resource", ModelType.string, false));

		ResourceTypeInfo networkTypeInfo = new ResourceTypeInfo();
		networkTypeInfo.setType(ResourceConstants.ResourceType.NETWORK);
		networkTypeInfo.setDescription("Network based resource");
		networkTypeInfo.addProperties(MutableParameter.createParameter("DIR", ParameterFactory.Types.TEXT, "", "Directory of a network file based resource", ModelType.string, false));

		ResourceTypeInfo s3TypeInfo = new ResourceTypeInfo();
		s3TypeInfo.setType(ResourceConstants.ResourceType.AWS_S3);
		s3TypeInfo.setDescription("Amazon S3 bucket");
		s3TypeInfo.addProperties(MutableParameter.createParameter("BUCKET", ParameterFactory.Types.TEXT, "", "Amazon S3 bucket name", ModelType.string, false));
		s3TypeInfo.addProperties(MutableParameter.createParameter("FOLDER", ParameterFactory.Types.TEXT, "", "Folder inside the Amazon S3 bucket", ModelType.string, true));
		s3TypeInfo.addProperties(MutableParameter.createParameter("ACCESS_KEY_ID", ParameterFactory.Types.TEXT, "", "Access key for the Amazon S3 bucket", ModelType.string, false));
		// The secret key is the only property declared with the PASSWORD parameter type; every
		// other property shown here is TEXT.
		s3TypeInfo.addProperties(MutableParameter.createParameter("SECRET_ACCESS_KEY", ParameterFactory.Types.PASSWORD, "", "Secret key for the Amazon S3 bucket", ModelType.string, false));

		// Items are added in this order, file, network, then S3, and the response keeps that
		// order.
		Collection<ResourceTypeInfo> typeInfoList = new ArrayList<>();
		typeInfoList.add(fileTypeInfo);
		typeInfoList.add(networkTypeInfo);
		typeInfoList.add(s3TypeInfo);

		return Response.ok(
				ResourceTypeInfoPaginationContainer.create(typeInfoList)
			).build();
	}

	@ApiOperation(
			value = "Retrieve parameters for generating file download URL",
			notes = "Retrieve parameters for generating file download URL. Resource types that are not listed in the response body do not support generating a file download URL.",
			response = FileUrlParameterInfo.class,
			responseContainer = "List"
		)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Success.  Parameters for generating a file download URL are rendered in the response body.")
		})
	@GET
	@Path("/directdownloadurlparameters")
	public Response getDownloadLinkParameters() throws FMEServerException {
		// Wraps the connection's download parameter list unchanged. The upload endpoint below has
		// the same shape and differs only in which connection call supplies the list.
		return Response.ok(
				FileUrlParameterInfoList.createFileUrlParameterInfoList(conn_.getDownloadUrlParameterInfoList())
			).build();
	}

	@ApiOperation(
			value = "Retrieve parameters for generating file upload URL",
			notes = "Retrieve parameters for generating file upload URL. Resource types that are not listed in the response body do not support generating a file upload URL.",
			response = FileUrlParameterInfo.class,
			responseContainer = "List"
		)
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Success.  Parameters for generating a file upload URL are rendered in the response body.")
		})
	@GET
	@Path("/directuploadurlparameters")
	public Response getUploadLinkParameters() throws FMEServerException {
		return Response.ok(
				FileUrlParameterInfoList.createFileUrlParameterInfoList(conn_.getUploadUrlParameterInfoList())
			).build();
	}

	@ApiOperation(
			value = "Test new resource connection definition",
			notes = "Performs a test on a resource connection definition to see if the definition is valid.",
			response = TestStatus.class,
			exampleGenerator = MountsExampler.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
			@ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")
		})
	// test new resource
	@POST
	@Path("/test/connections")
	public Response test(
			@ApiParam(value = "Definition of the resource connection.", required = true)
				Resource sInputResource,
			@Context Validators vdtor
		) throws FMEServerException {
		// The body is validated in full here, as in create, because the whole definition comes
		// from the request and nothing is merged from a stored connection.
		vdtor.bean(sInputResource).assertValid();
		// This is built exactly as in create, but addMountPoint is never called, so the tested
		// definition exists only for this request.
		IFMESharedResource newResource = conn_.createMountPoint(
				ResourceConstants.translateResourceTypeToString(sInputResource.getType()),
				sInputResource.getName(), sInputResource.getDisplayName(), sInputResource.getDescription(),
				Boolean.parseBoolean(sInputResource.getIsMigratable())
			);
		sInputResource.copyPropertiesTo(newResource.getPropertyAccessor());

		// test the new resource
		TestStatus status = TestStatus.create(conn_.testSharedResource(newResource));
		return Response.ok(status).build();
	}

	// test existing resource with overriding settings

	@ApiOperation(
			value = "Test a resource connection",
			notes = "Performs a test on an existing resource connection with different settings to see if the resulting connection is valid. The settings provided in the request body will override the settings in the existing resource connection. Note that not all fields in the request body resource connection definition are required; only supply the fields to override. " +
				" If the resource connection type changed, then the properties of the existing resource connection will be replaced with the properties in the request body resource connection definition. "  +
				" Otherwise if the resource connection type remains the same, then the properties of the existing resource connection will be merged and overridden with the properties in the request body resource connection definition.",
			response = TestStatus.class,
			exampleGenerator = MountsExampler.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "The resource connection does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")
		})
	@POST
	@Path("/test/connections/{resource}")
	public Response testOverride(
			@ApiParam(value = "Name of a resource connection.  Can contain only alphanumeric characters.")
				@PathParam("resource") String sName,
			@ApiParam(value = "Resource connection definition of fields to override in the existing resource connection. Not all fields are required, only supply the fields to override.", required = true)
				Resource sInputResource,
			@Context Validators vdtor
		) throws FMEServerException {
		// The stored connection is looked up before any body checks, so a name that does not exist
		// fails here, ahead of validation.
		MountPoint mp = MountPoint.create(conn_.getMountPoint(sName));

		// if new name is specified, must be same as the old
		if (sInputResource.getName() != null)
			vdtor
				.same("name", mp.getName(), sInputResource.getName())
				.required("name", sInputResource.getName())  // manually validates name is not an empty string
				.assertValid();
		// no need to validate occurrence of all required fields - those specified must be valid

		// create a new input resource
		IFMESharedResource newResource = mergeInputResourceWithOriginal(sInputResource, mp, conn_);

		// test the new resource
		TestStatus status = TestStatus.create(conn_.testSharedResource(newResource));
		return Response.ok(status).build();
	}

	@ApiOperation(
			value = "Resource connection",
			response = MountPointResource.class,
			exampleGenerator = MountsExampler.class
		)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "The requested resource connection does not exist.", response = ResourceCentricResponseNode.class)
		})
	@Path("/connections/{resource}")
	public MountPointResource get(
			@ApiParam(value = "Name of a resource connection.  Can contain only alphanumeric characters.")
				@PathParam("resource") String sName
		) throws FMEServerException {
		// The lookup happens before the sub-resource is created, so a request for an unknown name
		// fails here rather than inside MountPointResource.
		MountPoint mp = MountPoint.create(conn_.getMountPoint(sName));
		MountPointResource resource = context_.getResource(MountPointResource.class);
		resource.mp_ = mp; // initialize non-injectable, pre-fetched resource
		return resource;
	}

	// general static methods
	public static IFMESharedResource mergeInputResourceWithOriginal(Resource inputResource, MountPoint mp, MountPointsConnection conn) {
	    // replaceProps is true only when the body names a type whose translated string differs,
	    // ignoring case, from the stored type. An omitted type, or the same type, keeps the old
	    // properties. It is computed from the body's type as it arrived, before
	    // mergeBasicSettingsFrom runs on the body.
	    boolean replaceProps = inputResource.getType() != null && !ResourceConstants.translateResourceTypeToString(inputResource.getType()).equalsIgnoreCase(mp.getType());
		// copy over basic settings
		inputResource.mergeBasicSettingsFrom(mp.original);
		// The name is always taken from the stored connection, never from the body. Type, display
		// name, description and the migratable flag are read from the body after the merge, with
		// the same parseBoolean rule as in create.
		IFMESharedResource newResource = conn.createMountPoint(
				ResourceConstants.translateResourceTypeToString(inputResource.getType()),
				mp.getName(), inputResource.getDisplayName(), inputResource.getDescription(),
				Boolean.parseBoolean(inputResource.getIsMigratable())
		);
		// Old properties are copied first so that copyPropertiesTo, which runs next, writes over
		// any of the same name. For example, a stored DIR=/a and X=1 with a body DIR=/b gives
		// DIR=/b and X=1. When the type changes, only the body's properties are carried over.
		if (! replaceProps) {
		    // copy over old properties; input properties set below override them
		    IFMEPropertyAccessor newPropAcc = newResource.getPropertyAccessor();
		    // Only properties in the KEYWORDS category are read from the original, and they are
		    // written back under that same category.
		    for (IFMEProperty prop : mp.original.getPropertyAccessor().getAllPropertyObjects("KEYWORDS")) {
		        newPropAcc.setProperty("KEYWORDS", prop.getName(), prop.getValue());
		    }
		}
		// copy over input properties
		inputResource.copyPropertiesTo(newResource.getPropertyAccessor());

		// The merged resource is returned without being added to the server. testOverride only
		// tests it, so whether it is ever stored is left to the caller.
		return newResource;
	}

}
