/*
 * Exposes the /automationapps collection. It lists apps with optional paging, creates an app
 * together with the user token it requires, and hands each /{id} path to an
 * AutomationAppsResource. An internal lookup by name returns the app with its decrypted token, but
 * only after the caller's credentials and run permission are checked. Create follows the same
 * sequence as the sub-resource's update: validate, check the name, create a token, store the app
 * under a new random UUID, and delete the token if storing fails.
 */
package COM.elrolix.webservices.fmerest.v3.resources.automationapps;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.apps.IFMEServerAutomationApp;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.utility.ds.PathObj;
import COM.elrolix.webservices.fmerest.v3.Application;
import COM.elrolix.webservices.fmerest.v3.library.conn.AnonymousCoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.CoreConnection;
import COM.elrolix.webservices.fmerest.v3.library.conn.IConnectionFactory;
import COM.elrolix.webservices.fmerest.v3.library.conn.spi.RequestCredentialInjectable;
import COM.elrolix.webservices.fmerest.v3.library.except.ChallengeException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ResourceCentricResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.except.response.ValidationResponseNode;
import COM.elrolix.webservices.fmerest.v3.library.request.URIBuilder;
import COM.elrolix.webservices.fmerest.v3.resources.apps.beans.ServerAppToken;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.InternalServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.ServerAutomationAppPaginationContainer;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.beans.UpdateServerAutomationApp;
import COM.elrolix.webservices.fmerest.v3.resources.automationapps.utils.ServerAutomationAppUtils;
import COM.elrolix.webservices.fmerest.v3.resources.core.business.Validators;
import COM.elrolix.webservices.fmerest.v3.resources.tokens.RootTokensResource;

import com.sun.jersey.api.core.ResourceContext;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;
import com.wordnik.swagger.annotations.ApiParam;
import com.wordnik.swagger.annotations.ApiResponse;
import com.wordnik.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.UUID;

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
 * RESTful implementation of the FME Server Automation App endpoints, which are the top-level resource endpoints for the FME Server Automation App service.
 */
@Api(value = "/automationapps", description = "FME Server Automation Apps Manager")
@Path("/automationapps")
public class RootAutomationAppsResource
{
    public RootAutomationAppsResource() { }

    /**
     * The -1 defaults mean "not given". Paging is used only when both offset and limit are given.
     */
    @ApiOperation(value = "List all FME Server Automation Apps",
                  notes = "Returns a list of all FME Server Automation Apps.",
                  response = ServerAutomationAppPaginationContainer.class)
    @ApiResponses({
           @ApiResponse(code = 200, message = "Success. The list of FME Server Automation Apps is rendered in the response body.")
        })
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response list(@ApiParam("Specifies the offset to start the " +
                                   "result, which is useful for iterative " +
                                   "results paging.  If specified, 'limit' " +
                                   "must also be specified.")
                         @QueryParam("offset")
                         @DefaultValue("-1") final int offset,
                         @ApiParam("Specifies the maximum number of results " +
                                   "to return, which is useful for iterative " +
                                   "results paging.  If specified, 'offset' " +
                                   "must also be specified.")
                         @QueryParam("limit")
                         @DefaultValue("-1") final int limit,
                         @Context final CoreConnection conn)
                   throws FMEServerException
    {
        final List<IFMEServerAutomationApp> apps;
        // The connection takes limit before offset. For example, offset=20 and limit=10 calls
        // getServerAutomationApps(10, 20). If only one of the two is given, the full list is
        // fetched.
        if (offset != -1 && limit != -1)
            apps = conn.getServerAutomationApps(limit, offset);
        else
            apps = conn.getServerAutomationApps();

        // This total is counted separately from the page, so the container can report the full
        // size even when apps holds a single page.
        final long numApps = conn.getNumServerAutomationApps();

        // generate receives the raw limit and offset, including -1 when they were not given.
        return Response.ok(ServerAutomationAppPaginationContainer.generate(apps, numApps, limit, offset)).build();
    }

    /**
     * Creates an app and its user token. Unlike update, a token is required here.
     */
    @ApiOperation(value = "Create FME Server Automation App",
                  notes = "Creates a new FME Server Automation App.",
                  response = ServerAutomationApp.class )
    @ApiResponses({
           @ApiResponse( code = 422, message = "Some or all of the input parameters are invalid.",
                         response = ValidationResponseNode.class ),
           @ApiResponse( code = 409, message = "The FME Server Automation App already exists.",
                         response = ResourceCentricResponseNode.class ),
           @ApiResponse( code = 201, message = "Success. The FME Server Automation App was created. "
                                               + "A URI is rendered in the response. "
                                               + "The FME Server Automation App is rendered in the response." )
        })
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response create(@ApiParam(value = "Definition of the new FME Server Automation App.", required = true) final UpdateServerAutomationApp automationApp,
                           @Context CoreConnection conn, @Context Validators vdtor, @Context URIBuilder uriib,
                           @Context ResourceContext context)
                   throws FMEServerException
    {
        // The token is required here, while update treats it as optional. These checks are not
        // asserted until after the token's own fields are added.
        vdtor.isNotEmpty("name", automationApp.name)
             .isNotEmpty("automationID", automationApp.automationID)
             .required("runImmediately", automationApp.runImmediately)
             .required("token", automationApp.token);

        // Guarded because the token may still be null at this point; its name and enabled flag are
        // checked only when it is present.
        if (automationApp.token != null)
        {
            vdtor.isNotEmpty("name", automationApp.token.getName())
                 .required("enabled", automationApp.token.getEnabled());
        }

        // Asserts everything collected so far before the name check or any server change.
        vdtor.assertValid();

        // check that the name is valid
        conn.checkNewServerAutomationAppNameValid(automationApp.name);

        // assert that the fields provided for the token are valid, and that the user is valid
        final ServerAppToken inputToken = automationApp.token;
        RootTokensResource.assertValidInputToken(vdtor, inputToken.getName(), inputToken.getEnabled(),
                                                 inputToken.getExpirationTimeout(), inputToken.getExpirationDate());
        // Unlike update, the resolved user is not compared with any owner.
        final String tokenUser = RootTokensResource.lookupTokenUserIfNotSupplied(context, inputToken.getUser());

        // create the token
        final Long expirationTimeout = inputToken.getExpirationTimeout();
        // A missing timeout is passed as -1, the same way update does.
        final String tokenValue = RootTokensResource.createToken(conn, inputToken.getName(), tokenUser,
                                                                 inputToken.getDescription(),
                                                                 inputToken.getEnabled(), inputToken.getRestricted(),
                                                                 (expirationTimeout == null) ? -1 : expirationTimeout,
                                                                 inputToken.expirationDate(), FMETokenType.USER);

        // call create
        final UUID id = UUID.randomUUID();
        // The app id is a fresh random UUID, generated only after the token exists.
        try
        {
            // If adding the app throws, the token created just above is removed by user and name,
            // and the exception is rethrown.
            conn.addServerAutomationApp(id, automationApp, tokenValue);
        }
        catch (Exception e)
        {
            // if server automation app creation fails, delete the now-orphaned token
            conn.removeUserToken(tokenUser, inputToken.getName());
            throw e;
        }

        // Reads the app back by the UUID string so the response shows the stored state.
        final ServerAutomationApp app =
            ServerAutomationAppUtils.toRestModel(conn.getServerAutomationApp(id.toString()));

        // The Location header is the request's created URI with the UUID appended as a path
        // segment, and the stored app is the body.
        return Response.created(uriib.created().suffix(PathObj.of(id.toString()).toString()).build())
                       .entity(app).build();
    }

    /**
     * This has no HTTP method annotation, so Jersey treats it as a sub-resource locator: the rest
     * of the path after /{id} is dispatched to the returned object.
     */
    @ApiOperation( value = "Server Automation App",
                   response = AutomationAppsResource.class)
    @Path("/{id}")
    public AutomationAppsResource automationAppsResource(@ApiParam("Server Automation App ID.")
                                                         @PathParam("id") final String id,
                                                         @Context final ResourceContext context)
    {
        // Obtained from ResourceContext rather than new, so the @Context parameters on the
        // sub-resource's methods are still injected.
        final AutomationAppsResource resource = context.getResource(AutomationAppsResource.class);
        // Must be set before returning, because every handler on the sub-resource reads id_.
        resource.id_ = id;
        return resource;
    }
    
    /**
     * Keyed by name, not id. The lookup is case-insensitive and returns the app with its token
     * decrypted.
     */
    @ApiOperation(value = "Retrieve FME Server Automation App (for internal use)",
                  notes = "Retrieves an FME Server Automation App. This endpoint is for internal use only.",
                  response = InternalServerAutomationApp.class )
    @ApiResponses({
           @ApiResponse( code = 200, message = "Success. The FME Server Automation App is rendered in the response." ),
           @ApiResponse( code = 404, message = "The requested FME Server Automation App does not exist.",
                         response = ResourceCentricResponseNode.class )
        })
    @GET
    @Path("/{name}/internal")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInternal(@ApiParam("Server Automation App name.")
                                @PathParam("name") final String name,
                                @Context AnonymousCoreConnection conn,
                                @Context final ResourceContext context,
                                @Context final IConnectionFactory factory)
                   throws FMEServerException
    {
        // The app is loaded with the anonymous connection before any credential check, so an
        // unknown name fails before the caller's credentials are examined.
        final InternalServerAutomationApp app =
            ServerAutomationAppUtils.toInternalRestModel(conn.getServerAutomationAppCaseInsensitiveDecryptToken(name));

        final RequestCredentialInjectable credmaker = context.getResource(RequestCredentialInjectable.class);

        try
        {
            // Reads the request credentials. A ChallengeException turns into a bare 401 with no
            // body.
            credmaker.getValue();
        }
        catch (ChallengeException e)
        {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        
        final Application application = Application.getSingleton();

        // A connection for the requesting user, built from the host and core endpoint of the
        // application singleton.
        final CoreConnection userConnection =
            (CoreConnection) factory.createConnection(application.host, application.endpoints.core);
        // Its result, if it returns one, is not used; the response depends on this call only if it
        // throws.
        userConnection.isPermittedToRunServerAutomationApp(app.id);

        return Response.ok(app).build();
    }
}
