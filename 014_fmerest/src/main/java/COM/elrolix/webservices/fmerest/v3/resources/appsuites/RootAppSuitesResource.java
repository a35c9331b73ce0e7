/*
 * Serves the app suite collection over JAX-RS: a GET lists suites as a paged JSON collection, a
 * POST validates and creates a suite, and a path locator hands per-name requests to
 * AppSuitesResource. Each handler receives a CoreConnection injected per request and does its work
 * through it. The list handler converts the returned API objects into REST beans through
 * ServerAppSuitePaginationContainer. Create must validate before calling addServerAppSuite,
 * because assertValid is what stops the call on bad input.
 */
package COM.elrolix.webservices.fmerest.v3.resources.appsuites;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.IFMEServerAppSuite;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.AddServerAppSuite;
import COM.elrolix.webservices.fmerest.v3.resources.appsuites.beans.ServerAppSuitePaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;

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

@Api(value = "/appsuites", description = "FME Server App Suites Manager", position = 99)
@Path("/appsuites")
public class RootAppSuitesResource {

	@ApiOperation(value = "List all FME Server App Suites", notes = "Returns a list of all FME Server App Suites.", response = ServerAppSuitePaginationContainer.class)
	@ApiResponses(value = { @ApiResponse(code = 200, message = "Success.  The list of FME Server App Suites is rendered in the response body.") })
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response list( //
			@ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.") @QueryParam("offset") @DefaultValue("-1") int offset, //
			@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.") @QueryParam("limit") @DefaultValue("-1") int limit, //
			@Context CoreConnection conn //
	) throws FMEServerException {
		List<IFMEServerAppSuite> suites;
		// Paging applies only when both offset and limit differ from the -1 default. If just one
		// is given, every suite is fetched, yet both raw values still go to the container below.
		// The connection call takes limit before offset.
		if (offset != -1 && limit != -1) {
			suites = conn.getServerAppSuites(limit, offset);
		} else {
			suites = conn.getServerAppSuites();
		}
		// The total is fetched separately and counts all suites, not just the page. With limit 10
		// and offset 20, the page holds at most 10 items while numSuites may be, say, 35.
		long numSuites = conn.getNumServerAppSuites();
		
		return Response.ok(ServerAppSuitePaginationContainer.generate(suites, numSuites, limit, offset)).build();
	}
	
	@ApiOperation(value = "Create FME Server App Suite", notes = "Creates a new FME Server App Suite.")
	@ApiResponses(value = { //
			@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid.", response = ValidationResponseNode.class), //
			@ApiResponse(code = 409, message = "The FME Server App Suite already exists.", response = ResourceCentricResponseNode.class), //
			@ApiResponse(code = 201, message = "Success.  The FME Server App Suite was created.  A URI is rendered in the response."), //
	})
	@POST
	@Consumes({ MediaType.APPLICATION_JSON })
	public Response create( //
			@ApiParam(value = "Definition of the new FME Server App Suite.", required = true) AddServerAppSuite suite,
			@Context CoreConnection conn, //
			@Context Validators vdtor, //
			@Context URIBuilder uriib //
	) throws FMEServerException {

		// validate
		vdtor.isNotEmpty("name", suite.name).required("requireAuth", suite.requireAuth).assertValid();

		// Runs only after assertValid succeeds. Only name and requireAuth are checked;
		// description, links, styling and authorizedRoles pass through unchecked.
		conn.addServerAppSuite(suite);

		// The 201 Location is the builder's created-resource URI with the PathObj string form of
		// the suite name appended as a suffix.
		return Response.created(uriib.created().suffix(PathObj.of(suite.name).toString()).build()).build();
	}

	@ApiOperation(value = "Server App Suite", response = AppSuitesResource.class)
	@Path("/{name}")
	public AppSuitesResource appSuiteResource(@ApiParam("Server App Suite name.") @PathParam("name") String name, @Context ResourceContext context) {
		// This is a sub-resource locator. The instance comes from the Jersey resource context so
		// its own injections are filled, and the name from the path is set on it before it is
		// returned to handle the rest of the request.
		AppSuitesResource resource = context.getResource(AppSuitesResource.class);
		resource.name_ = name;
		return resource;
	}
}
