/*
 * Serves one Server App Suite, named by name_, as a JAX-RS resource: public and internal reads,
 * update, delete, and upload, download or removal of the suite's own files and of its links' image
 * files. Each handler passes name_ to an injected core connection, which does the work. name_ is
 * package-private and never set in this class, so whatever creates the resource must set it before
 * a handler runs. File transfers go through a SystemTempFile under the FME_SHAREDRESOURCE_SYSTEM
 * shared resource. Reads that may come without a login use AnonymousCoreConnection, and changes
 * use CoreConnection.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.ChallengeException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.apps.AppsResource;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.InternalServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.UpdateServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.utils.ServerAppSuiteUtils;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.SystemTempFile;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * RESTful resource that represents a single ServerAppSuite.
 */
@Api(value = "", description = "Server App Suite")
public class AppSuitesResource {

	/**
	 * ###############################
	 * STATIC FIELDS
	 * ###############################
	 */

	public static enum ServerAppSuiteFileType { icon, headingimage, banner, footer, footerbanner };

	/**
	 * Like ServerAppSuiteFileType, these constants are matched to the {filetype} path segment by
	 * name, so the segment must be spelled exactly as a constant (lower case). toString then gives
	 * both the temp file name and the download file name.
	 */
	public static enum ServerAppSuiteLinkFileType { image };


	/**
	 * ###############################
	 * INSTANCE FIELDS
	 * ###############################
	 */
	String name_;


	/**
	 * Get the details of a server app suite by using its name.
	 */
	@ApiOperation(value = "Retrieve FME Server App Suite",
		notes = "Retrieves a FME Server App Suite.",
		response = ServerAppSuite.class)
	@ApiResponses(value = {
		@ApiResponse(code = 200, message = "Success.  The FME Server App Suite is rendered in the response."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite does not exist.", response = ResourceCentricResponseNode.class)
	})
	@Produces({MediaType.APPLICATION_JSON})
	@GET
	public Response get(
		@Context CoreConnection conn
	) throws FMEServerException {
		// Looks the suite up by its exact name through the caller's connection and converts it to
		// the public REST model.
		ServerAppSuite suite = ServerAppSuiteUtils.toRestModel(conn.getServerAppSuite(name_));
		return Response.ok(suite).build();
	}

	/**
	 * Get the details of a server app suite by using its name.
	 */
	@ApiOperation(value = "Retrieve FME Server App Suite (for internal use)",
		notes = "Retrieves a FME Server App Suite. This endpoint is for internal use only.",
		response = InternalServerAppSuite.class)
	@ApiResponses(value = {
		@ApiResponse(code = 200, message = "Success.  The FME Server App Suite is rendered in the response."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite does not exist.", response = ResourceCentricResponseNode.class)
	})
	@Produces({MediaType.APPLICATION_JSON})
	@GET
	@Path("/internal")
	public Response getInternal(
		@Context AnonymousCoreConnection conn,
		@Context IConnectionFactory factory,
		@Context ResourceContext context
	) throws FMEServerException {
		// Uses the case-insensitive lookup on an anonymous connection, so the suite can be fetched
		// before any user is known; the requireAuth check below decides whether a login is needed.
		InternalServerAppSuite suite = ServerAppSuiteUtils.toInternalRestModel(conn.getServerAppSuiteCaseInsensitive(name_));

		// Respond with 401 if the server app suite requires auth and the provided credentials are invalid
		if (suite.requireAuth) {
			RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
			try {
				// Called only to resolve the request's credentials; a ChallengeException becomes a
				// bare 401 with no challenge body.
				credmaker.getValue();
			} catch (ChallengeException e) {
				return Response.status(Status.UNAUTHORIZED).build();
			}

			Application application = Application.getSingleton();
			// Builds a second connection bound to the request's user from the application's host
			// and core endpoint, so the permission check runs as the caller and not anonymously.
			CoreConnection userConnection = (CoreConnection) factory.createConnection(application.host, application.endpoints.core);
			// Check that the authenticated user may run the server app suite
			userConnection.isPermittedToRunServerAppSuite(name_);
		}

		return Response.ok(suite).build();
	}

	/**
	 * Update data directly in the server app suite.
	 */
	@ApiOperation(value = "Update a FME Server App Suite",
		notes = "Updates an existing FME Server App Suite.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success. The FME Server App Suite was replaced.", response = ResourceCentricResponseNode.class),
		@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite does not exist.", response = ResourceCentricResponseNode.class)
	})
	@Produces({MediaType.APPLICATION_JSON})
	@Consumes({MediaType.APPLICATION_JSON})
	@PUT
	public Response update(
		@ApiParam(value = "Definition of the FME Server App Suite.", required = true) UpdateServerAppSuite suite,
		@Context CoreConnection conn,
		@Context Validators vdtor
	) throws FMEServerException {
		// Validation runs before any server call: name_ must not be empty and the body must carry
		// requireAuth. assertValid throws on failure, which is documented as a 422.
		vdtor.isNotEmpty("name", name_).required("requireAuth", suite.requireAuth).assertValid();
		// The suite to change is named by the path, not by the request body.
		conn.updateServerAppSuite(name_, suite);
		return Response.noContent().build();
	}

	@ApiOperation(value = "Delete a FME Server App Suite",
		notes = "Deletes an existing FME Server App Suite.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success.  The FME Server App Suite was removed"),
		@ApiResponse(code = 404, message = "The FME Server App Suite does not exist.", response = ResourceCentricResponseNode.class)
	})
	@Produces({MediaType.APPLICATION_JSON})
	@DELETE
	public Response remove(
		@Context CoreConnection conn
	) throws FMEServerException {
		conn.removeServerAppSuite(name_);
		return Response.noContent().build();
	}


	/**
	 * Upload or replace a server app suite file attached to this ServerAppSuite item
	 */
	@ApiOperation(value = "Update file for FME Server App Suite",
		notes = "Updates a file of the specified type for an existing FME Server App Suite.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success. The FME Server App Suite file was replaced.")
	})
	@PUT
	@Path("/files/{filetype}")
	@Consumes({MediaType.APPLICATION_OCTET_STREAM})
	public Response uploadFile(
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteFileType fileType,
		@ApiParam(value = "The FME Server App Suite file.", required = true) InputStream stream,
		@Context CoreConnection conn
	) throws FMEServerException, IOException {
		// The temp file is named after the file type, for example "banner" for
		// ServerAppSuiteFileType.banner.
		SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
		try {
			// The body is written to disk first because the server call takes a resource path, not
			// a stream.
			AppsResource.saveRequestBodyToFile(stream, systemTempFile);

			conn.updateServerAppSuiteFile(name_, ServerAppSuiteUtils.toJavaApi(fileType),
					"FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
		} finally {
			// Deletes the temp folder whether or not the update succeeded; unlike in the download
			// handlers, a failed delete here is not caught and fails the request.
			systemTempFile.deleteTempFolder();
		}
		return Response.noContent().build();
	}

	/**
	 * Download a file of the given type attached to the server app suite
	 */
	@ApiOperation(value = "Download file for FME Server App Suite",
			notes = "Downloads a file of the specified type for an existing FME Server App Suite.")
	@ApiResponses(value = {
		@ApiResponse(code = 200, message = "Success. The FME Server App Suite file is rendered in the response."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite file does not exist.", response = ResourceCentricResponseNode.class)
	})
	@GET
	@Path("/files/{filetype}")
	@Produces({MediaType.APPLICATION_OCTET_STREAM})
	public Response downloadFile(
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteFileType fileType,
		@Context AnonymousCoreConnection conn,
		@Context ServletContext servletContext
	) throws FMEServerException, IOException {
		SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
		try {
			// Icon downloads take a separate path so that a suite without its own icon still gets
			// the stock icon.
			if (fileType == ServerAppSuiteFileType.icon) {
				getServerAppSuiteIcon(servletContext, conn, name_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
			} else {
				conn.getServerAppSuiteFile(name_, ServerAppSuiteUtils.toJavaApi(fileType), "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
			}
			// The stream is opened before the response is built, so a missing temp file fails
			// right here and not while the body is being written.
			final FileInputStream is = new FileInputStream(systemTempFile.getTempFile());
			// The StreamingOutput runs only after this method has returned, while the response
			// body is written, so it closes the stream and deletes the temp folder itself.
			final StreamingOutput output = os -> {
				try {
					IOUtils.copyLarge(is, os);
				} finally {
					IOHelper.closeNoisily(is);
					try {
						systemTempFile.deleteTempFolder();
					} catch (IOException e) {
						// can't delete, nothing one can do if there are still those files left on the disk,
					}
				}
			};

			return IOHelper.filename(fileType.toString(), Response.ok(output)).build();
		} finally {
			// Cleanup runs both here and in the streaming lambda, and failures are swallowed in
			// both places, so a temp file that cannot be deleted never fails the request.
			try {
				systemTempFile.deleteTempFolder();
			} catch (IOException e) {
				// can't delete, nothing one can do if there are still those files left on the disk,
			}
		}
	}

	/**
	 * Obtain server app suite icon - return stock server icon if the suite exists but has no icon
	 */
	public static void getServerAppSuiteIcon(
			final ServletContext context,
			final AnonymousCoreConnection conn,
			final String name,
			final String sharedResourceName,
			final SystemTempFile tempFile
	) throws FMEServerException, IOException {
		// Also used from outside this class, so it takes the shared resource name and the temp
		// file as arguments instead of using the instance's name_.
		try {
			conn.getServerAppSuiteFile(name, IFMEServerAppSuite.FileType.ICON, sharedResourceName,
					tempFile.getResourcePath());
		} catch (FMEServerException e) {
			// download the default stock app icon
			if (e.getExceptionType() == FMEServerException.FMEServerExceptionType.NOT_FOUND && conn.serverAppSuiteExists(name)) {
				AppsResource.loadDefaultServerIcon(context, tempFile);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Remove a server app suite file attached to this ServerAppSuite item
	 */
	@ApiOperation(value = "Remove file for FME Server App Suite",
		notes = "Removes a file of the specified type from an existing FME Server App Suite.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success. The FME Server App Suite file was removed."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite file does not exist.", response = ResourceCentricResponseNode.class)
	})
	@DELETE
	@Path("/files/{filetype}")
	public Response removeFile(
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteFileType fileType,
		@Context CoreConnection conn
	) throws FMEServerException {
		// The enum is converted to the server API's file type; nothing is downloaded or staged for
		// a removal.
		conn.removeServerAppSuiteFile(name_, ServerAppSuiteUtils.toJavaApi(fileType));
		return Response.noContent().build();
	}


	/**
	 * Upload or replace a server app suite link file attached to this ServerAppSuiteLink item
	 */
	@ApiOperation(value = "Update file for FME Server App Suite link",
		notes = "Updates a file of the specified type for an existing FME Server App Suite link.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success. The FME Server App Suite file was replaced.")
	})
	@PUT
	@Path("/links/{link}/files/{filetype}")
	@Consumes({MediaType.APPLICATION_OCTET_STREAM})
	public Response uploadLinkFile(
		@ApiParam(value = "Link ID") @PathParam("link") String linkID,
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteLinkFileType fileType,
		@ApiParam(value = "The FME Server App Suite link file.", required = true) InputStream stream,
		@Context CoreConnection conn
	) throws FMEServerException, IOException {
		// Same flow as uploadFile, but aimed at one link of the suite.
		SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
		try {
			AppsResource.saveRequestBodyToFile(stream, systemTempFile);

			// UUID.fromString throws IllegalArgumentException for a malformed link ID; because
			// this is inside the try, the temp folder is still removed.
			conn.updateServerAppSuiteLinkFile(name_, UUID.fromString(linkID), ServerAppSuiteUtils.toJavaApi(fileType),
					"FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
		} finally {
			systemTempFile.deleteTempFolder();
		}
		return Response.noContent().build();
	}

	/**
	 * Download the link image.
	 */
	@ApiOperation(value = "Download file for FME Server App Suite link",
			notes = "Downloads a file of the specified type for an existing FME Server App Suite link.")
	@ApiResponses(value = {
		@ApiResponse(code = 200, message = "Success. The FME Server App Suite link file is rendered in the response."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite link file does not exist.", response = ResourceCentricResponseNode.class)
	})
	@GET
	@Path("/links/{link}/files/{filetype}")
	@Produces({MediaType.APPLICATION_OCTET_STREAM})
	public Response downloadLinkFile(
		@ApiParam(value = "Link ID") @PathParam("link") String linkID,
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteLinkFileType fileType,
		@Context AnonymousCoreConnection conn,
		@Context ServletContext servletContext
	) throws FMEServerException, IOException {
		SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
		try {
			// Mirrors downloadFile without the icon fallback, so a missing link image surfaces as
			// the server's error.
			conn.getServerAppSuiteLinkFile(name_, UUID.fromString(linkID), ServerAppSuiteUtils.toJavaApi(fileType), "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
			final FileInputStream is = new FileInputStream(systemTempFile.getTempFile());
			// Like the suite file download, the lambda closes the stream and deletes the temp
			// folder after the body has been written.
			final StreamingOutput output = os -> {
				try {
					IOUtils.copyLarge(is, os);
				} finally {
					IOHelper.closeNoisily(is);
					try {
						systemTempFile.deleteTempFolder();
					} catch (IOException e) {
						// can't delete, nothing one can do if there are still those files left on the disk,
					}
				}
			};

			return IOHelper.filename(fileType.toString(), Response.ok(output)).build();
		} finally {
			try {
				systemTempFile.deleteTempFolder();
			} catch (IOException e) {
				// can't delete, nothing one can do if there are still those files left on the disk,
			}
		}
	}

	/**
	 * Remove a server app suite link file attached to this ServerAppSuiteLink item
	 */
	@ApiOperation(value = "Remove file for FME Server App Suite link",
		notes = "Removes a file of the specified type from an existing FME Server App Suite link.")
	@ApiResponses(value = {
		@ApiResponse(code = 204, message = "Success. The FME Server App Suite link file was removed."),
		@ApiResponse(code = 404, message = "The requested FME Server App Suite link file does not exist.", response = ResourceCentricResponseNode.class)
	})
	@DELETE
	@Path("/links/{link}/files/{filetype}")
	public Response removeLinkFile(
		@ApiParam(value = "Link ID") @PathParam("link") String linkID,
		@ApiParam(value = "Type of file") @PathParam("filetype") ServerAppSuiteLinkFileType fileType,
		@Context CoreConnection conn
	) throws FMEServerException {
		// A malformed link ID throws in UUID.fromString before any server call is made.
		conn.removeServerAppSuiteLinkFile(name_, UUID.fromString(linkID), ServerAppSuiteUtils.toJavaApi(fileType));
		return Response.noContent().build();
	}
}
