/*
 * Serves REST requests for one shared resource: reading, replacing and deleting its definition,
 * copying or moving its files, generating direct download and upload URLs, testing overridden
 * settings, and handing /filesys paths to a FileSystemResource. Every handler reads the
 * package-private mp field, so it must be assigned before any request method runs. File handlers
 * turn URL path text into paths through mp.original.createPath. They call the underlying resource
 * directly when only this shared resource is involved, and go through the injected
 * MountPointsConnection when a second shared resource or the stored definition changes. Replace
 * and test share one merge helper that builds a new resource object from the stored resource and
 * the request body.
 */
package COM.elrolix.webservices.fmerest.v2.resources.mounts;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEProperty;
import COM.elrolix.fmeserver.api.IFMEPropertyAccessor;
import COM.elrolix.fmeserver.api.sharedresource.IFMEPath;
import COM.elrolix.fmeserver.api.sharedresource.IFMESharedResource;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.web.marshaling.def.DetailLevel;
import COM.elrolix.webservices.fmerest.v2.library.conn.MountPointsConnection;
import COM.elrolix.webservices.fmerest.v2.library.except.IllegalParameterException;
import COM.elrolix.webservices.fmerest.v2.library.except.NotFoundException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v2.library.marshaling.DetailLevelRequested;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.FileUrlDefinition;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.GeneratedUrl;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.MountPoint;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.beans.Resource;
import COM.elrolix.webservices.fmerest.v2.resources.mounts.examples.MountsExampler;
import COM.elrolix.webservices.fmerest.v2.resources.notifications.beans.TestStatus;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.text.MessageFormat;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Api(value = "", description="Shared Resource")
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class MountPointResource 
{
	// injectables

	@Context
	private MountPointsConnection conn;

	// Used only by filesystem to get a FileSystemResource from the container, so that object
	// receives its own @Context injections instead of being built with new.
	@Context 
	private ResourceContext context;
	
	// resource pathparams

	/**
	 * The shared resource which we're rooted at
	 */
	MountPoint mp;
	
	// member functions

	public MountPointResource()
	{
	}

	// REST evaluators

	@ApiOperation(	value = "Retrieve shared resource details", 
			notes = "Retrieves information about a shared resource.",
			response = Resource.class,
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "The shared resource does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 200, message = "Success.  The shared resource is rendered in the response body.")
			
		})
	@GET
	public Response get() throws FMEServerException
	{
		// The body is built from mp.original, the stored resource, and cloakPasswords runs on that
		// Resource before it is returned; replaceResource does the same with its merged object.
		Resource resource = Resource.create(this.mp.original);
		resource.cloakPasswords();
		return Response.ok(resource).build();
	}
	@ApiOperation(	value = "Update a shared resource",
			notes = "Update an existing shared resource. "
					+ "Please use GET /resources/types method to retrieve the types of resources and valid properties for each type. "
					+ "Updating FILE resource is not supported.",
			response = Resource.class)
	@ApiResponses(value = {
			@ApiResponse(code = 404, message = "The shared resource does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 200, message = "Success. The shared resource definition was replaced and is rendered in the response body.", response = ResourceCentricResponseNode.class)
			})

	@PUT
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response replaceResource(
			@ApiParam(value ="New shared resource definition.", required = true) Resource sInputResource,
			@Context DetailLevelRequested detailed
			) throws FMEServerException {

		// The merged object is created with mp.getName() as its name, so updateMountPoint receives
		// an object named after the resource being replaced.
		IFMESharedResource newResource = mergeInputResourceWithOriginal(sInputResource);

		conn.updateMountPoint(newResource);
		
		// The response is built from the same object handed to updateMountPoint; it is not read
		// back from the connection afterwards.
		Resource updatedResource = Resource.create(newResource);
		updatedResource.cloakPasswords();
		// Sets the requested detail level to high regardless of what the caller asked for, so the
		// response body is rendered at high detail.
		detailed.level = DetailLevel.high;
		return Response.ok(updatedResource).build();
	}

	@ApiOperation(	value = "Delete a shared resource",
			notes = "Deletes an existing shared resource.",
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			 @ApiResponse(code = 204, message = "Success.  The shared resource was removed"), 
			 @ApiResponse(code = 404, message = "The shared resource does not exist.", response = BaseResponseNode.class)
		})
	@DELETE
	public Response delete() throws FMEServerException 
	{
		String sharedResourceName = this.mp.getName();

		// removeMountPoint returning false is turned into a NotFoundException naming the resource,
		// matching the 404 declared above; true gives an empty 204.
		if (!conn.removeMountPoint(sharedResourceName))
		{
			throw new NotFoundException(MessageFormat.format("The specified resource \"{0}\" could not be deleted", sharedResourceName), sharedResourceName);
		}
		return Response.noContent().build();
	}

	// The path template captures zero or more segments, each a slash followed by characters other
	// than ; \ / : * ? " < > |, plus an optional trailing slash, and stops at the end or at a ';'.
	// For /filesys/foo/bar.txt, path is "/foo/bar.txt".
	@ApiOperation(value = "Filesystem", response = FileSystemResource.class, exampleGenerator = MountsExampler.class)
	@Path("/filesys{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	public FileSystemResource filesystem(
			@ApiParam(value = "Path, relative to the shared resource (for example, /foo/bar/test.file).") @PathParam("path") String path,
			@Context ResourceContext context
			)
					throws FMEServerException
	{
		// No HTTP method annotation is present, so this is a sub-resource locator: the container
		// sends the rest of the request to the returned object.
		FileSystemResource resource = this.context.getResource(FileSystemResource.class);
		// mp and path must be set before init() runs, since the FileSystemResource is created
		// without them.
		resource.mp	= this.mp;
		resource.path = PathObj.of(path);
		resource.init();
		return resource;
	}

	@ApiOperation(value = "Copy files to another location",
			notes = "Copies files from one location on the shared resource to another location on the same or another shared resource.",
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "The source/destination shared resource does not exist, or the source path does not exist.", response = BaseResponseNode.class), 
			@ApiResponse(code = 204, message = "Success.  The files were copied.  The response body is empty.") 
			})
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	@Path("/commands/copy{srcpath: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	public Response copy(
			@ApiParam(value = "Source path relative to the shared resource from which to recursively copy.", required = true)
			@PathParam("srcpath") @DefaultValue("/") String path,
			@ApiParam(value = "Destination directory, "
					+ "relative to the shared resource or the one specified, to copy the files to.", required = true)
			@FormParam("destpath") String dest,
			@ApiParam(value = "Name of the destination shared resource to receive the files", required = false)
			@FormParam("destsharedresource") @DefaultValue("") String sDestMountPoint
			)
			throws FMEServerException
	{
		// The source is checked first, so a missing source path gives a 404 even when the
		// destination shared resource is also missing.
		if (!this.mp.original.exists(this.mp.original.createPath(path))) {
			throw new NotFoundException(MessageFormat.format("The specified source path \"{0}\" does not exist", path), path);
		}

		// A null, empty or same-named destination counts as a copy within this resource. For
		// example, destsharedresource equal to mp.getName() takes the else branch, not the
		// connection.
		if (sDestMountPoint != null && !sDestMountPoint.isEmpty() && !(sDestMountPoint.equals(mp.getName())) ) // copy to another mount point
		{
			if (!conn.mountPointExists(sDestMountPoint)) {
				throw new NotFoundException(
						MessageFormat.format("The specified destination shared resource \"{0}\" does not exist",	sDestMountPoint), sDestMountPoint);
			}
			// Both paths are built with this resource's createPath, including the destination on
			// the other resource; the connection gets both resource names to resolve them.
			conn.copy(this.mp.getName(), mp.original.createPath(path), sDestMountPoint, mp.original.createPath(dest));
		}
		else // copy within the same mount point
		{
			// The underlying resource copies directly here, without going through the connection.
			mp.original.copy(mp.original.createPath(path), mp.original.createPath(dest));
		}
		return Response.noContent().build();
	}

	@ApiOperation(	value = "Move files to another location",
			notes = "Moves files from one location on the shared resource to another location on the same or another shared resource.",
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "The source/destination shared resource does not exist, or the source path does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 204, message = "Success.  The files were moved.  The response body is empty.")
	})

	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@POST
	@Path("/commands/move{srcpath: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	public Response move(
			@ApiParam(value = "Source path, relative to the shared resource, from which to move files.", required = true)
			@PathParam("srcpath") @DefaultValue("/") String path,
			@ApiParam(value = "Destination directory, "
					+ "relative to the shared resource or the one specified, to move the files to.", required = true)
			@FormParam("destpath") String dest,
			@ApiParam(value = "Name of the destination shared resource to receive files", required = false)
			@FormParam("destsharedresource") @DefaultValue("") String sDestMountPoint
			)
			throws FMEServerException
	{
		// Same source check as copy, so a missing source is reported before the destination
		// resource is looked up.
		if (!this.mp.original.exists(this.mp.original.createPath(path))) 
		{
			throw new NotFoundException(MessageFormat.format("The specified source path \"{0}\" does not exist", path), path);
		}

		// Same routing rule as copy: only a non-empty name different from this resource's own
		// sends the move through conn.move.
		if (sDestMountPoint != null && !sDestMountPoint.isEmpty() && !(sDestMountPoint.equals(mp.getName()))) // move to another mount point
		{
			if (!conn.mountPointExists(sDestMountPoint)) {
				throw new NotFoundException(
						MessageFormat.format("The specified destination shared resource \"{0}\" does not exist", sDestMountPoint), sDestMountPoint);
			}
			conn.move(this.mp.getName(), mp.original.createPath(path), sDestMountPoint, this.mp.original.createPath(dest));
		}
		else //move to the same mount point
		{
			mp.original.move(mp.original.createPath(path), this.mp.original.createPath(dest));
		}
		return Response.noContent().build();
	}

	@ApiOperation(value = "Generate a download URL",
			notes = "Generates a URL for file download. Only AWS_S3 shared resources are supported.",
			response = GeneratedUrl.class,
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			@ApiResponse(code = 200, message = "Success. The download URL is rendered in the response body.", response = BaseResponseNode.class),
			@ApiResponse(code = 404, message = "The shared resource or path does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 422, message = "Download URL is not support for this type of shared resource.", response = BaseResponseNode.class)
		 })
	@POST
	@Path("/commands/directdownloadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response generateDownloadLink(
			@ApiParam(value = "Path of file to download, relative to the shared resource.",	required = true)
			@PathParam("path") String path, 
			@ApiParam(value = "Parameters for generating download URL.", required = true)
			FileUrlDefinition sUrlDefinition
			)
	throws FMEServerException
	{
		// The type check is case-insensitive and runs before the path is built, so a resource that
		// is not of type AWS_S3 is rejected even when the path is also missing.
		if (!this.mp.original.getType().equalsIgnoreCase("AWS_S3"))
		{
			throw new IllegalParameterException("Only 'AWS_S3' type is supported for this operation.", "resource", this.mp.getName());
		}
		IFMEPath fmepath = this.mp.original.createPath(path);
		// Unlike the upload handler, the download handler requires the file to exist and reports a
		// 404 with the requested path when it does not.
		if (!this.mp.original.exists(fmepath)) 
		{
			throw new NotFoundException(MessageFormat.format("The path \"{0}\" was not found", path), path);
		}
		// The map from the request body is passed as-is to generateDownloadUrl; the returned value
		// is wrapped in a GeneratedUrl bean.
		Map<String, String> parameters = sUrlDefinition.getParametersMap();

		GeneratedUrl url = new GeneratedUrl(mp.original.generateDownloadUrl(fmepath, parameters));
		return Response.ok(url).build();
	}

	@ApiOperation(value = "Generate an upload URL",
			notes = "Generates a URL for file upload. Only AWS_S3 shared resources are supported.",
			response = GeneratedUrl.class,
			exampleGenerator = MountsExampler.class)
	@ApiResponses(value = { 
			@ApiResponse(code = 200, message = "Success. The upload URL is rendered in the response body.", response = BaseResponseNode.class),
			@ApiResponse(code = 404, message = "The shared resource does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 422, message = "Upload URL is not support for this type of shared resource.", response = BaseResponseNode.class)
		 })
	@POST
	@Path("/commands/directuploadurl{path: (?:/[^;\\/:*?\"<>|]+)*/?(?=$|;)}")
	@Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public Response generateUploadLink(
			@ApiParam(value = "Path of file to upload, relative to the shared resource.", required = true)
			@PathParam("path") String path,
			@ApiParam(value = "Parameters for generating upload URL.", required = true)
			FileUrlDefinition sUrlDefinition
			)
	throws FMEServerException
	{
		if (!this.mp.original.getType().equalsIgnoreCase("AWS_S3"))
		{
			throw new IllegalParameterException("Only 'AWS_S3' type is supported for this operation.", "resource", this.mp.getName());
		}
		// No existence check is made here, so a path that is not yet present on the resource still
		// reaches generateUploadUrl.
		IFMEPath fmepath = this.mp.original.createPath(path);

		Map<String, String> parameters = sUrlDefinition.getParametersMap();

		// The URL comes from the underlying resource, not the connection, with the body's
		// parameter map passed through unchanged.
		GeneratedUrl url = new GeneratedUrl(mp.original.generateUploadUrl(fmepath, parameters));
		return Response.ok(url).build();
	}

	@ApiOperation(value = "Test a shared resource with different settings",
			notes = "Performs a test on an existing shared resource with different settings to see if the resulting connection is valid. "
					+ "The settings provided in the request body will override the settings in the existing shared resource. "
					+ "Note that not all fields in the request body shared resource definition are required, only supply the fields to override.",
			response=TestStatus.class, 
			exampleGenerator = MountsExampler.class)

	@ApiResponses(value = { 
			@ApiResponse(code = 404, message = "The shared resource does not exist.", response = BaseResponseNode.class),
			@ApiResponse(code = 200, message = "Success. The shared resource test result is rendered in the response body.")
		 })
	@POST
	@Path("/commands/test")
	public Response testOverride(
			@ApiParam(value = "Shared resource definition of fields to override in the existing shared resource. Not all fields are required, only supply the fields to override.", required = true)
			Resource sInputResource
			)	throws FMEServerException
	{
		// The merged object is only tested here and is not passed to updateMountPoint, so the
		// stored definition is not changed by this handler.
		IFMESharedResource newResource = mergeInputResourceWithOriginal(sInputResource);
		//test this mount point
		TestStatus status = TestStatus.create(conn.testSharedResource(newResource));
		return Response.ok(status).build();
	}

	private IFMESharedResource mergeInputResourceWithOriginal(Resource inputResource)
	{
		// This is called on the request body before its getters are read below, so the type,
		// display name, description and migratable flag passed to createMountPoint are read after
		// the merge with mp.original. The request body object is changed by this call.
		inputResource.mergeBasicSettingsFrom(mp.original);
		//create a temporary shared resource
		IFMESharedResource newResource = conn.createMountPoint(ResourceConstants.translateResourceTypeToString(inputResource.getType())
																,mp.getName()
																,inputResource.getDisplayName()
																,inputResource.getDescription()
																,Boolean.parseBoolean(inputResource.getIsMigratable()));
		
		//copy the keywords from original to new temporary mount point
		IFMEPropertyAccessor newPropAcc = newResource.getPropertyAccessor();
		// Every property in the KEYWORDS category of the stored resource is copied by name and
		// value onto the new object. After that, copyPropertiesTo applies the request body's
		// properties, so its values are set last.
		for (IFMEProperty prop :  mp.original.getPropertyAccessor().getAllPropertyObjects(ResourceConstants.kSharedResourceKeywordCategory)) {
			newPropAcc.setProperty(ResourceConstants.kSharedResourceKeywordCategory, prop.getName(), prop.getValue());
		}
		//copy all known and custom resource properties from input resource
		inputResource.copyPropertiesTo(newResource.getPropertyAccessor());
		return newResource;
	}
}
