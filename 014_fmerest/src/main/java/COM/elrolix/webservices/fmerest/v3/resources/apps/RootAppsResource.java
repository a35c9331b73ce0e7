/*
 * Serves the Server Apps collection over JAX-RS: listing with optional paging, creating an app
 * together with the user token it runs with, and handing each named app to a per-app sub-resource.
 * Creation runs in a fixed order: validate the body, validate and create the token, create the app
 * with that token's value, then read the stored app back for the response. If creating the app
 * fails, the token is removed again.
 */
package COM.elrolix.webservices.fmerest.v3.resources.apps;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.IFMEServerApp;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.AddServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerApp;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppToken;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.RootTokensResource;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The Server Apps: their list, the creation of one, and each app (AppsResource).
 */
@Api(value = "/apps", description = "Server Apps Manager")
@Path("/apps")
public class RootAppsResource {

	@ApiOperation(value = "List all Server Apps", notes = "Returns a list of all Server Apps.", response = ServerAppPaginationContainer.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The list of Server Apps is rendered in the response body.") })
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response list(
			@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int offset,
			@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int limit,
			@Context CoreConnection conn) throws FMEServerException {
		// Paging applies only when both offset and limit are given; the connection takes limit
		// first.
		List<IFMEServerApp> apps;
		// A -1 in either parameter means it was not given, so an offset without a limit, or the
		// reverse, returns the whole list.
		if (offset != -1 && limit != -1) {
			apps = conn.getServerApps(limit, offset);
		} else {
			apps = conn.getServerApps();
		}
		// The total comes from a separate count. The raw offset and limit, -1 included, go to the
		// container so it can describe the page.
		return Response.ok(ServerAppPaginationContainer.generate(apps, conn.getNumServerApps(), limit, offset)).build();
	}

	@ApiOperation(value = "Create Server App", notes = "Creates a new Server App.", response = ServerApp.class)
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class),
			@ApiResponse(code = 409, message = "The Server App already exists.", response = ResourceCentricResponseNode.class),
			@ApiResponse(code = 201, message = "Success.  The Server App was created.  A URI is rendered in the response.") })
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(
			@ApiParam(value = "Definition of the new Server App.", required = true) AddServerApp serverApp,
			@Context CoreConnection conn, @Context Validators vdtor, @Context URIBuilder uriib,
			@Context ResourceContext context) throws FMEServerException {

		// The same fields as an update, plus the name and the token the app runs with.
		vdtor
			.isNotEmpty("name", serverApp.getName())
			.isNotEmpty("repository", serverApp.getRepository())
			.isNotEmpty("workspace", serverApp.getWorkspace())
			.isNotEmpty("service", serverApp.getService())
			.required("requireAuth", serverApp.getRequireAuth())
			.required("runImmediately", serverApp.getRunImmediately())
			.required("token", serverApp.getToken())
			.assertValid();

		// Reached only after assertValid, so a body that fails the checks never creates a token.
		ServerAppToken inputToken = serverApp.getToken();
		// Checks the token's own fields before anything is written to the server.
		RootTokensResource.assertValidInputToken(vdtor, inputToken.getName(), inputToken.getEnabled(), inputToken.getExpirationTimeout(), inputToken.getExpirationDate());
		// When the body names no user, the token is made for a user found through the resource
		// context.
		String tokenUser = RootTokensResource.lookupTokenUserIfNotSupplied(context, inputToken.getUser());
		// A missing timeout is passed on as -1.
		Long expirationTimeout = inputToken.getExpirationTimeout();
		String tokenValue = RootTokensResource.createToken(
			conn, inputToken.getName(), tokenUser, inputToken.getDescription(), inputToken.getEnabled(), inputToken.getRestricted(),
			expirationTimeout == null ? -1 : expirationTimeout, inputToken.expirationDate(), FMETokenType.USER);

		try {
			// The app receives the token's value, not its name, which binds it to the token just
			// created.
			conn.addServerApp(conn.createApp(serverApp.getName(), serverApp, tokenValue));
		} catch (Exception ex) {
			// A failed creation removes the token made for the app.
			conn.removeUserToken(tokenUser, inputToken.getName());
			// Rethrown after the cleanup, so the caller still sees the failure that occurred.
			throw ex;
		}

		// Read back from the server, so the body shows the app as stored rather than as submitted.
		ServerApp app = new ServerApp(conn.getServerApp(serverApp.getName()));
		// The Location header is the created-resource URI with the app name appended as a path
		// segment.
		return Response.created(uriib.created().suffix(PathObj.of(serverApp.getName()).toString()).build()).entity(app).build();
	}

	@ApiOperation(value = "Server App", response = AppsResource.class)
	@Path("/{name}")
	public AppsResource appResource(@ApiParam("Server App name.") @PathParam("name") String name, @Context ResourceContext context) {
		// Taken from the context so its injected fields are filled in; the name is set by hand.
		AppsResource resource = context.getResource(AppsResource.class);
		// The context cannot fill in the path parameter, so the name must be set before the
		// resource handles the request.
		resource.name_ = name;
		return resource;
	}
}
