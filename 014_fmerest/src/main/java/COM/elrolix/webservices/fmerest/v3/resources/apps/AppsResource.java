/*
 * JAX-RS sub-resource that serves one FME Server App, whose name every handler reads from name_.
 * Authenticated handlers read, replace, delete and re-own the app and manage its image files.
 * Anonymous handlers return a reduced app view, a web-app manifest and the icon, and fall back to
 * a bundled favicon when no icon is stored. File transfers go through a SystemTempFile: bytes are
 * written to its temp file, the server reads or fills it by resource path, and the temp folder is
 * deleted afterwards. The empty constructor leaves name_ null, so it must be assigned before any
 * request method is called.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerException.FMEServerExceptionType;
import COM.elrolix.fmeserver.api.apps.FMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.IFMEImageMetadata;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp.FileType;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.ChallengeException;
import COM.elrolix.webservices.fmerest.v3.library.except.UnprocessableEntityException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.io.IOHelper;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.InternalServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.Manifest;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppToken;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.UpdateServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.AppSuitesResource;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.AutomationAppsResource;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.SystemTempFile;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.RootTokensResource;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of endpoints that operate on FME Server Apps.
 */
@Api(value = "", description = "Server App")
public class AppsResource {
	/**
	 * App name used as the lookup key by every endpoint; some lookups match it exactly and others
	 * ignore case.
	 */
	String name_;
	
	public AppsResource() {
	}
	
	/**
	 * Each constant's lowercase name is the literal {filetype} path segment, so a segment such as
	 * "Icon" or "logo" matches no constant and fails conversion before a handler runs.
	 */
	public static enum ServerAppFileType {
		icon, headingimage, banner, footer, footerbanner;
	}
	
	@ApiOperation(value = "Retrieve FME Server App", notes = "Retrieves a FME Server App.", response = ServerApp.class)
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  The FME Server App is rendered in the response."),
        @ApiResponse(code = 404, message = "The requested FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	public Response get(@Context CoreConnection conn) throws FMEServerException {
		// Exact-name lookup with the caller's credentials, wrapped in the full ServerApp
		// representation.
		ServerApp app = new ServerApp(conn.getServerApp(name_));

		return Response.ok(app).build();
	}
	
	/**
	 * Retrieve Server App information (subset of canonical information) for anonymous users, typically for internal use.
	 * 
	 * @throws FMEServerException
	 */
	@ApiOperation(value = "Retrieve FME Server App (for internal use)", 
		notes = "Retrieves a FME Server App. This endpoint is for internal use only.", 
		response = InternalServerApp.class) 
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  The FME Server App is rendered in the response."),
        @ApiResponse(code = 404, message = "The requested FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	@Path("/internal")
	public Response getInternal(@Context AnonymousCoreConnection conn, @Context IConnectionFactory factory, @Context ResourceContext context) throws FMEServerException {
	    // Runs on an anonymous connection, matches the name ignoring case, and uses the decrypting
	    // lookup variant before building the reduced InternalServerApp view.
	    InternalServerApp app = new InternalServerApp(conn.getServerAppCaseInsensitiveDecryptToken(name_));
	    // Public apps are returned directly; for apps that require auth, the request's credentials
	    // are resolved and checked before the app is returned.
	    if (app.getRequireAuth()) {
			RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);
	    	try {
		    	// A ChallengeException means the request carried no usable credentials; it is
		    	// turned into a bare 401 so that no challenge response is produced.
		    	credmaker.getValue();
	    	} catch (ChallengeException ce) {
	    		return Response.status(Response.Status.UNAUTHORIZED).build();
	    	}
            Application application = Application.getSingleton();
			// A second, authenticated connection is opened against the core endpoint so the
			// permission check runs as the requesting user rather than anonymously.
			CoreConnection userConnection = (CoreConnection) factory.createConnection(application.host, application.endpoints.core);
	        // Uses the name stored on the app, not name_, because the lookup above ignored case.
	        // Its result is not read here, and the response is still the app.
	        userConnection.isPermittedToRunServerApp(app.getName());
	    }
	    
	    return Response.ok(app).build();
	}
	
	@ApiOperation(value = "Retrieve FME Server App manifest file (for internal use)",
		notes = "Retrieves a FME Server App manifest file for progressive web applications. This endpoint is for internal use only.", 
		response = Manifest.class)
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  The FME Server App manifest file is rendered in the response."),
        @ApiResponse(code = 404, message = "The requested FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_JSON)
	@GET
	@Path("/manifest.json")
	public Response getManifestInternal(
		@ApiParam(value = "The context of the FME Server App. The default is \"/fmeserver\".") @QueryParam("context") @DefaultValue("/fmeserver") String context,
		@Context AnonymousCoreConnection conn, @Context ServletContext servletContext) throws FMEServerException {
		try {
			// A name is tried first as an app and, only if that lookup reports NOT_FOUND, as an
			// app suite. So "/x/manifest.json" serves a suite named "X" when no app "x" exists.
			IFMEServerApp app = conn.getServerAppCaseInsensitiveDecryptToken(name_);
			IFMEImageMetadata iconMetadata = getServerAppIconMetadata(servletContext, conn, app.getName());
		    // The context query value, by default "/fmeserver", is passed to the manifest along
		    // with the icon metadata, which may be null.
		    Manifest manifest = new Manifest(app, context, iconMetadata);
			return Response.ok(manifest).build();
		} catch (FMEServerException fse) {
			// Any other failure type, or a NOT_FOUND from the suite lookup itself, propagates to
			// the caller.
			if (fse.getExceptionType() == FMEServerExceptionType.NOT_FOUND) {
				IFMEServerAppSuite appSuite = conn.getServerAppSuiteCaseInsensitive(name_);
				IFMEImageMetadata iconMetadata = getServerAppSuiteIconMetadata(servletContext, conn, appSuite.getName());
				Manifest manifest = new Manifest(appSuite, context, iconMetadata);
				return Response.ok(manifest).build();
			}
			throw fse;
		}
	}
	
	/**
	 * A NOT_FOUND on the icon is ambiguous, so it is resolved by asking whether the app exists. If
	 * it does, the app simply has no icon and the bundled favicon's metadata is used. If not, the
	 * original error is rethrown.
	 */
	private IFMEImageMetadata getServerAppIconMetadata(ServletContext context, AnonymousCoreConnection conn, String name) throws FMEServerException {
	    try {
	    	return conn.getServerAppIconMetadata(name);
	    } catch (FMEServerException fse) {
	    	if (fse.getExceptionType() == FMEServerExceptionType.NOT_FOUND && conn.serverAppExists(name)) {
	    		return getDefaultServerIconMetadata(context);
	    	} else {
	    		throw fse;
	    	}
	    }	
	}
	
	/**
	 * Reads the favicon bundled in the web application and returns its metadata, or null when
	 * reading fails, so the manifest is then built without icon information.
	 */
	private IFMEImageMetadata getDefaultServerIconMetadata(ServletContext context) {
		try (InputStream defaultIcon = context.getResourceAsStream("/apidoc/v3/images/favicon.png")) {
			return FMEImageMetadata.createFromInputStream(defaultIcon);
		} catch (IOException ex) {
			// If we cannot get the resource, simply don't add the icon information
			return null;
		}
	}
	
	/**
	 * Same NOT_FOUND disambiguation as for apps, but checked against app suites.
	 */
	private IFMEImageMetadata getServerAppSuiteIconMetadata(ServletContext context, AnonymousCoreConnection conn, String name) throws FMEServerException {
	    try {
	    	return conn.getServerAppSuiteIconMetadata(name);
	    } catch (FMEServerException fse) {
	    	if (fse.getExceptionType() == FMEServerExceptionType.NOT_FOUND && conn.serverAppSuiteExists(name)) {
	    		return getDefaultServerIconMetadata(context);
	    	} else {
	    		throw fse;
	    	}
	    }	
	}

	@ApiOperation(value = "Update a FME Server App", notes = "Updates an existing FME Server App.", response = ServerApp.class)
    @ApiResponses({
        @ApiResponse(code = 200,
        	message = "Success. The FME Server App was replaced. The FME Server App is rendered in the response.",
        	response = ResourceCentricResponseNode.class),
        @ApiResponse(code = 422,
        	message = "Some or all of the input parameters are invalid.",
        	response = ValidationResponseNode.class),
        @ApiResponse(code = 404, message = "The requested FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@PUT
	public Response update(
		@ApiParam(value = "Definition of the FME Server App.", required = true) UpdateServerApp serverApp,
		@Context CoreConnection conn, @Context ResourceContext context, @Context Validators vdtor) throws FMEServerException {

		// Every field is validated before any token is created, so invalid input cannot leave an
		// orphaned token behind.
		vdtor
			.isNotEmpty("name", name_)
			.isNotEmpty("repository", serverApp.getRepository())
			.isNotEmpty("workspace", serverApp.getWorkspace())
			.isNotEmpty("service", serverApp.getService())		
		    .required("requireAuth", serverApp.getRequireAuth())
		    .required("runImmediately", serverApp.getRunImmediately())
		    .assertValid();
		
		// With no token in the request these stay as set here: there is no token user to roll
		// back, and this tokenValue is what createApp receives.
		String tokenUser = null;
		String tokenValue = "";
	    ServerAppToken inputToken = serverApp.getToken();
		// Token creation is checked in this order: validate fields, confirm the app exists,
		// resolve the user, require ownership, then create.
		if (inputToken != null) {
			// create token, and bind it to the app
			RootTokensResource.assertValidInputToken(vdtor, inputToken.getName(), inputToken.getEnabled(), inputToken.getExpirationTimeout(), inputToken.getExpirationDate());
			// The existing app is loaded to compare owners; this also fails for a missing app
			// before any token is written.
			IFMEServerApp existingApp = conn.getServerApp(name_);
			// When the input omits a user, the user is resolved from the request context.
			tokenUser = RootTokensResource.lookupTokenUserIfNotSupplied(context, inputToken.getUser());
			// A token from any user other than the app's current owner is rejected with
			// UnprocessableEntityException, before anything is created.
			if (!tokenUser.equals(existingApp.getOwner())) {
				throw new UnprocessableEntityException("Token must be from the owner of this Server App.");
			}
			// A null expiration timeout is passed on as -1.
			Long expirationTimeout = inputToken.getExpirationTimeout();
			tokenValue = RootTokensResource.createToken(
				conn, inputToken.getName(),	tokenUser, inputToken.getDescription(),	inputToken.getEnabled(), inputToken.getRestricted(),
				expirationTimeout == null ? -1 : expirationTimeout, inputToken.expirationDate(), FMETokenType.USER);
		}
		
		try {
				// createApp builds the app object from the path name, request body and token
				// value, and updateServerApp then persists it; the two calls are needed together.
				IFMEServerApp app = conn.createApp(name_, serverApp, tokenValue);
	
				conn.updateServerApp(app);
			
		} catch (Exception ex) {
			// Only tokens created earlier in this same request are removed, identified by the
			// resolved user and the input token name; the original exception is rethrown
			// afterwards.
			if (inputToken != null) {
				// Remove a previously created token if updating the app fails.
				conn.removeUserToken(tokenUser, inputToken.getName());
			}
			throw ex;
		}

		// The app is read back after the update so the response reflects what the server stored.
		ServerApp app = new ServerApp(conn.getServerApp(name_));

		return Response.ok(app).build();
	}

	@ApiOperation(value = "Delete a FME Server App", notes = "Deletes an existing FME Server App.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success.  The FME Server App was removed"),
        @ApiResponse(code = 404, message = "The FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_JSON)
	@DELETE
	public Response remove(@Context CoreConnection conn) throws FMEServerException {
		// Deletion is by exact name; the method returns 204 without a body.
		conn.removeServerApp(name_);

		return Response.noContent().build();
	}


	@ApiOperation(value = "Update file for FME Server App", 
		notes = "Updates a file of the specified type for an existing FME Server App.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The FME Server App file was replaced.")
        })
	@PUT
	@Path("/files/{filetype}")
	@Consumes(MediaType.APPLICATION_OCTET_STREAM)
	public Response uploadFile(
			@ApiParam(value = "Type of file")
			@PathParam("filetype")
			ServerAppFileType fileType,
			@ApiParam(value = "The FME Server App file.", required = true) InputStream stream, @Context CoreConnection conn) throws FMEServerException, IOException {
	    // The temp file is named after the file type, for example "banner".
	    SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());
	    try {
	    	// Copies and closes the request body before the server is asked to import the file.
	    	saveRequestBodyToFile(stream, systemTempFile);
	    	
			// The server reads the uploaded bytes from the temp file's path within the
			// FME_SHAREDRESOURCE_SYSTEM shared resource.
			conn.updateServerAppFile(name_, toJavaApiType(fileType), "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
	    } finally {
            // The temp folder is removed whether the import succeeds or throws.
            systemTempFile.deleteTempFolder();
	    }

	    return Response.noContent().build();
	}
	
	@ApiOperation(value = "Download file for FME Server App", 
		notes = "Downloads a file of the specified type for an existing FME Server App.")
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success. The FME Server App file is rendered in the response."),
        @ApiResponse(code = 404, message = "The requested FME Server App file does not exist.", response = ResourceCentricResponseNode.class)
        })
	@GET
	@Path("/files/{filetype}")
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	public Response downloadFile(
			@ApiParam(value = "Type of file")
			@PathParam("filetype")
			ServerAppFileType fileType, 
			@Context AnonymousCoreConnection conn, @Context ServletContext servletContext) throws FMEServerException, IOException {
		SystemTempFile systemTempFile = new SystemTempFile(fileType.toString());

		try {
			// Only icons fall back to the bundled favicon; other file types that are missing raise
			// the server's error.
			if (fileType == ServerAppFileType.icon) {
				getServerAppIcon(servletContext, conn, name_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
			} else {
				conn.getServerAppFile(name_, toJavaApiType(fileType), "FME_SHAREDRESOURCE_SYSTEM", systemTempFile.getResourcePath());
			}

			// Stream the actual file response here.
			final FileInputStream fin = new FileInputStream(systemTempFile.getTempFile());
			return IOHelper
					.filename(
							fileType.toString(),
							Response.ok((StreamingOutput) output -> {
								// After the body is written, whether or not copying fails, the
								// lambda closes the stream and deletes the temp folder itself.
								try {
									IOUtils.copyLarge(fin, output);
								} finally {
									IOHelper.closeNoisily(fin);
									try {
										systemTempFile.deleteTempFolder();
									} catch (IOException ignore) {
									}
								}
							})).build();
		} finally {
			// If an error occurs before the streaming start, the temp folder needs to be cleaned.
			try {
				// deleteTempFolder can be reached from this block and from the streaming lambda,
				// so its IOException is ignored in both places.
				systemTempFile.deleteTempFolder();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Fetches the stored icon into the temp file. On NOT_FOUND for an existing app, it writes the
	 * bundled favicon instead; otherwise the error is rethrown.
	 */
	private void getServerAppIcon(ServletContext context, AnonymousCoreConnection conn, String name, String sharedResourceName, SystemTempFile tempFile) throws FMEServerException, IOException {
	    try {
	    	conn.getServerAppFile(name, IFMEServerApp.FileType.ICON, sharedResourceName, tempFile.getResourcePath());
	    } catch (FMEServerException fse) {
	    	if (fse.getExceptionType() == FMEServerExceptionType.NOT_FOUND && conn.serverAppExists(name)) {
	    		loadDefaultServerIcon(context, tempFile);
	    	} else {
	    		throw fse;
	    	}
	    }	
	}

	/**
	 * Shared static helper. The folder must exist before FileOutputStream opens the temp file, and
	 * try-with-resources closes both streams after the copy.
	 */
	public static void loadDefaultServerIcon(ServletContext context, SystemTempFile tempFile) throws IOException {
		tempFile.ensureTempFolderCreated();
		try (OutputStream output = new FileOutputStream(tempFile.getTempFile()); InputStream defaultIcon = context.getResourceAsStream("/apidoc/v3/images/favicon.png")) {
			IOUtils.copy(defaultIcon, output);
		}
	}

	@ApiOperation(value = "Remove file for FME Server App", 
		notes = "Removes a file of the specified type from an existing FME Server App.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Success. The FME Server App file was removed."),
        @ApiResponse(code = 404, message = "The requested FME Server App file does not exist.", response = ResourceCentricResponseNode.class)
        })
	@DELETE
	@Path("/files/{filetype}")
	public Response removeFile(
			@ApiParam(value = "Type of file")
			@PathParam("filetype")
			ServerAppFileType fileType, @Context CoreConnection conn) throws FMEServerException {
		// The path type is mapped to the API FileType, and the server removes that file for the
		// app named by name_.
		conn.removeServerAppFile(name_, toJavaApiType(fileType));

		return Response.noContent().build();
	}
	
	/**
	 * Replaces the Server Apps owner with with one given as the first parameter of this REST function.
	 * The Server App is disabled until its new owner enables it.
	 */
	@ApiOperation(value = "Update the owner of the Server App", 
			notes = "Updates the owner of the Server App which disables the Server App until it is updated by its new owner.")
	@ApiResponses({
	    @ApiResponse(code = 404, message = "The Server App does not exist.", response = BaseResponseNode.class),	    	
	    @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
	    @ApiResponse(code = 204, message = "Success.  The Server App's owner was updated.")	
	    })
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@PUT
	@Path("/owner")
	public Response replaceOwner(@ApiParam(value = "New owner of the Server App.", required = true)
	                            	@FormParam("owner") String owner,
							@Context CoreConnection conn) throws FMEServerException {
		// The new owner comes from the form field "owner", and only the owner is changed.
		conn.updateServerAppOwner(name_, owner);
		return Response.noContent().build();
	}
	
	/**
	 * Retrieve FME Server App icon for anonymous users, typically for internal use.
	 * @throws FMEServerException
	 * @throws IOException 
	 */
	@ApiOperation(value = "Retrieve FME Server Workspace, Gallery, or Automation App icon (for internal use)", 
		notes = "Retrieves a FME Server Workspace, Gallery, or Automation App icon. This endpoint is for internal use only."
		) 
    @ApiResponses({
        @ApiResponse(code = 200, message = "Success.  The FME Server App icon is rendered in the response."),
        @ApiResponse(code = 404, message = "The requested FME Server App does not exist.", response = ResourceCentricResponseNode.class)
        })
	@Produces(MediaType.APPLICATION_OCTET_STREAM)
	@GET
	@Path("/icon")
	public Response downloadIcon(@Context AnonymousCoreConnection conn, @Context ServletContext servletContext) throws FMEServerException, IOException {
		// A random UUID names the temp file because the icon may come from an app, a suite, an
		// automation app or the favicon.
		SystemTempFile systemTempFile = new SystemTempFile(UUID.randomUUID().toString());
		try {
			// The kinds are checked in a fixed order: app, then suite, then automation app. A name
			// matching none still receives the bundled favicon rather than an error.
			if (conn.serverAppExists(name_)) {
				getServerAppIcon(servletContext, conn, name_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
			} else if (conn.serverAppSuiteExists(name_)) {
				// The suite and automation-app helpers take the same temp file and fill it the
				// same way as the app case.
				AppSuitesResource.getServerAppSuiteIcon(servletContext, conn, name_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
			} else if (conn.serverAutomationAppExists(name_)) {
				AutomationAppsResource.getServerAutomationAppIcon(servletContext, conn, name_, "FME_SHAREDRESOURCE_SYSTEM", systemTempFile);
			} else {
				loadDefaultServerIcon(servletContext, systemTempFile);
			}
			
			// Stream the actual file response here.
			final FileInputStream fin = new FileInputStream(systemTempFile.getTempFile());
			// The download name is always "icon", whichever source filled the temp file.
			return IOHelper
					.filename(
							"icon",
							Response.ok((StreamingOutput) output -> {
								try {
									IOUtils.copyLarge(fin, output);
								} finally {
									IOHelper.closeNoisily(fin);
									try {
										systemTempFile.deleteTempFolder();
									} catch (IOException ignore) {
									}
								}
							})).build();
		} finally {
			// If an error occurs before the streaming start, the temp folder needs to be cleaned.
			try {
				systemTempFile.deleteTempFolder();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * The caller's request stream is closed here as well. closeQuietly tolerates a null out, which
	 * happens when FileOutputStream cannot be opened.
	 */
	public static void saveRequestBodyToFile(InputStream stream, SystemTempFile systemTempFile) throws IOException {
		systemTempFile.ensureTempFolderCreated();
		OutputStream out = null;
		try {
		    out = new FileOutputStream(systemTempFile.getTempFile());

		    // copyLarge streams the body without a size limit, so large uploads are not buffered
		    // in memory.
		    IOUtils.copyLarge(stream, out);
		} finally {		
		    IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(stream);
		}
		
	}
	
	/**
	 * Maps the REST enum to the server API's FileType one to one, for example headingimage to
	 * HEADINGIMAGE.
	 */
	private static FileType toJavaApiType(ServerAppFileType fileType) {
		switch (fileType) {
			case icon:
				return FileType.ICON;
			case headingimage:
				return FileType.HEADINGIMAGE;
			case banner:
				return FileType.BANNER;
			case footer:
				return FileType.FOOTER;
			case footerbanner:
				return FileType.FOOTERBANNER;
			default:
				// Reached only by a constant that has no case above, and reported as
				// UnprocessableEntityException.
				throw new UnprocessableEntityException("The file type is not valid");
		}
	}
}
