package COM.elrolix.webservices.fmerest4.resources.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.TestStatus;
import COM.elrolix.webservices.fmerest4.common.utils.AuthenticationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.AuthorizationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.resources.models.ResourceType;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResource;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourcePage;
import COM.elrolix.webservices.fmerest4.resources.services.SharedResourceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints under /resources for resource connections. Every handler except getEnabledTypes
 * first authenticates the caller from the request. All except listConnections and getEnabledTypes
 * then call AuthorizationUtils.authorize before reaching the service.
 */
@RestController
@RequestMapping("/resources")
@Api(value = "resources",
     description = "Resource Manager",
     tags = "resources")
public class ResourcesController {
    private MessageLogger logger_;
    private AuthenticationManager authenticationManager_;
    private IFMEAuthorizationProvider authorizationProvider_;
    private SharedResourceService sharedResourceService_;

    /**
     * Dependencies come only through this constructor and are not reassigned anywhere in this
     * class.
     */
    public ResourcesController(MessageLogger logger,
                               AuthenticationManager authenticationManager,
                               IFMEAuthorizationProvider authorizationProvider,
                               SharedResourceService sharedResourceService)
    {
        logger_ = logger;
        authenticationManager_ = authenticationManager;
        authorizationProvider_ = authorizationProvider;
        sharedResourceService_ = sharedResourceService;
    }

    // ------------------
    // Resource connections
    // ------------------
    // Retrieve resource connections
    // GET /resources/connections
    @ApiOperation(value = "Retrieve resource connections",
                  notes = "Retrieves all resource connections configured on the FME Server instance.",
                  response = SharedResourcePage.class)
    @ApiResponses(
    {
        // With no paging parameters, limit defaults to 100 and offset to 0, so a bare request asks
        // for the first 100 connections.
        @ApiResponse(code = 200, message = "Success.  The list of resource connections is rendered in the response body.")
    })
    @GetMapping(value = "/connections", produces = "application/json")
    public SharedResourcePage listConnections(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @RequestParam(defaultValue = "100")
            long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging.  If specified, 'limit' must also be specified.")
            @RequestParam(defaultValue = "0")
            long offset,
            @ApiParam(value = "If specified, only resource connections owned by the specified user will be returned.")
            @RequestParam(required = false)
            String owner,
            HttpServletRequest request
        ) throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // check if identity can access sharedresources of owner
        if (StringUtils.hasText(owner) && !owner.equals(identity.getID()) && !authorizationProvider_.isSuperUser(identity))
        {
            // An owner filter naming someone other than the caller needs super-user rights. A
            // blank or absent owner, or the caller's own ID, skips this check. Message 401932 is
            // filled in with the caller's ID.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION,
                                         logger_.getMessage(401932, new Object[]{identity.getID()}));
        }
        // authorized
        List<SharedResource> resources = sharedResourceService_.getSharedResources(identity, owner, limit, offset);
        // The total is counted with the same identity and owner filter as the page, so it covers
        // every match in that scope, not only the items returned here.
        long totalCount = sharedResourceService_.getNumSharedResources(identity, owner);

        // The requested limit and offset are echoed back with the total. This lets a client page
        // on, e.g. next offset 100 after a first page with limit 100 and offset 0.
        return new SharedResourcePage(resources, totalCount, limit, offset);
    }

    // Retrieves information about a resource connection.
    // GET /resources/connections/{connection}
    // Returns SharedResource.  The response body is JSON representing the SharedResource definition.
    @ApiOperation(value = "Retrieve resource connection details", notes = "Retrieves information about a resource connection.", response = SharedResource.class)
    @ApiResponses({@ApiResponse(code = 404, message = "The resource connection does not exist."),
                   @ApiResponse(code = 200, message = "Success.  The resource connection is rendered in the response body.")})
    @GetMapping(value = "/connections/{connection}", produces = "application/json")
    public SharedResource getConnection(
        @ApiParam(value = "Name of a resource connection.", required = true)
        @PathVariable String connection,
        HttpServletRequest request)
        throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // Permission SR_GET is checked against this specific connection name, and the check runs
        // before the service lookup.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "sharedresource", connection, "SR_GET", logger_);

        SharedResource res = sharedResourceService_.getSharedResource(identity, connection);
        // The SECRET_ACCESS_KEY property value is blanked before the definition is serialized into
        // the response body.
        res.clearPasswords();
        return res;
    }

    // Creates a resource connection. Use method GET resources/types to fetch valid types of resources and valid properties for each type.
    // POST resources/connections
    // Return HTTP Status 201 Created
    // In this spec, FILE resource cannot be created.
    @ApiOperation(value = "Create a resource connection", notes = "Creates a resource connection. Use method GET /resources/types to retrieve the valid types of resources and valid properties for each type. Creating FILE resource is not supported.")
    @ApiResponses({@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
                   @ApiResponse(code = 409, message = "The resource connection already exists."),
                   @ApiResponse(code = 201, message = "Success.  The resource connection was created.  A URI is rendered in the response.")})
    @PostMapping(value = "/connections", consumes = "application/json")
    public ResponseEntity createConnection(
            @ApiParam(value = "Definition of the new resource connection.", required = true)
            @RequestBody SharedResource connection,
            HttpServletRequest request)
            throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // Creation is authorized against the SharedResources category rather than a connection
        // name, because the connection does not exist yet.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "category", "SharedResources", "SR_ADD_SR", logger_);
        // authorized
        sharedResourceService_.createSharedResource(connection, identity);

        // The Location URI is built from the name in the request body. The 201 response has no
        // body, hence the zero content length.
        URI resourceLocation = IOUtils.resourceLocation(connection.name);
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }

    // Update an existing resource connection. Use method GET resources/types to fetch valid types of resources and valid properties for each type.
    // PUT /resources/connections/{connection}
    // Return HTTP Status 204 No Content
    // In this spec, FILE resource cannot be updated.
    // If the resource connection type is changed, properties of existing resource connection will be replaced with properties in request body resource connection definition.
    // Otherwise if type is not changed, properties of existing resource connection will be merged and overriden with properties in request body resource connection definition.
    @ApiOperation(value = "Update a resource connection", notes = "Update an existing resource connection. Use method GET /resources/types to retrieve the valid types of resources " +
                                                                  "and valid properties for each type. Updating FILE resource is not supported. The settings provided in the request body will override the settings in the existing resource connection." +
                                                                  " Note that not all fields in the request body resource connection definition are required; only supply the fields to override."+
                                                                  "  If the resource connection type changes, then properties of existing resource connection will be replaced with the properties " +
                                                                  "in the request body resource connection definition.  Otherwise, if the resource connection type remains the same, then the properties of the existing resource connection " +
                                                                  "will be merged and overridden with the properties in the request body resource connection definition.")
    @ApiResponses({@ApiResponse(code = 404, message = "The resource connection does not exist."),
                   @ApiResponse(code = 204, message = "Success. The resource connection definition was replaced.")})
    @PutMapping(value = "/connections/{connection}", consumes = "application/json")
    public ResponseEntity replaceConnection(
            @ApiParam(value = "Name of a resource connection.", required = true)
            @PathVariable String connection,
            @ApiParam(value = "Fields to override in the existing resource connection. " +
                              "Not all fields are required; only supply the fields to override.", required = true)
            @RequestBody SharedResource override,
            HttpServletRequest request)
            throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // Updating needs SR_UPDATE_SR on the connection named in the path; the body carries only
        // the fields to override.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "sharedresource", connection, "SR_UPDATE_SR", logger_);
        // authorized

        sharedResourceService_.updateSharedResource(identity, connection, override);
        // The updated definition is not returned; the client gets 204 with no body.
        return ResponseEntity.noContent().build();
    }

    // Deletes an existing resource connection.
    // DELETE /resources/connections/{connection}
    // Return HTTP Status 204 No Content
    @ApiOperation(value = "Delete a resource connection", notes = "Deletes an existing resource connection.")
    @ApiResponses({@ApiResponse(code = 204, message = "Success.  The resource connection was removed"),
                   @ApiResponse(code = 404, message = "The resource connection does not exist.")})
    @DeleteMapping("/connections/{connection}")
    public ResponseEntity deleteConnection(
            @ApiParam(value = "Name of a resource connection.", required = true)
            @PathVariable String connection,
            HttpServletRequest request)
            throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // The service call receives only the name, so this check is the only place the caller's
        // identity is applied in this handler.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "sharedresource", connection, "SR_REMOVE_SR", logger_);
        // authorized
        sharedResourceService_.deleteSharedResource(connection);
        return ResponseEntity.noContent().build();
    }

    // Performs a test on resource connection definition to see if definition is valid.
    // POST /resources/test/connections
    // Returns the TestStatus object, with status and message
    @ApiOperation(value = "Test new resource connection definition", notes = "Performs a test on a resource connection definition to see if the definition is valid.",
                  response = TestStatus.class)
    @ApiResponses({@ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
                   @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")})
    @PostMapping(value = "/test/connections", consumes = "application/json")
    public TestStatus test(
            @ApiParam(value = "Definition of a resource connection.", required = true)
            @RequestBody SharedResource connection,
            HttpServletRequest request)
            throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // Testing an unsaved definition is authorized at category level, since there is no named
        // connection to check against.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "category", "SharedResources",
                                     "SR_TEST_SHAREDRESOURCE", logger_);
        // authorized
        TestStatus status = sharedResourceService_.testSharedResource(connection);
        return status;
    }

    // Performs a test on an existing resource connection with different settings to see if resulting connection is valid.
    // POST /resources/test/connections/{connection}
    // Returns the TestStatus object, with status and message
    // connection is the name of the existing resource connection.
    // The request body SharedResource definition represents the fields to override in the existing resource connection.
    // Not all fields are required; only supply the fields to override.
    // If the resource connection type is changed, properties of existing resource connection will be replaced with properties in request body resource connection definition.
    // Otherwise if type is not changed, properties of existing resource connection will be merged and overriden with properties in request body resource connection definition.
    @ApiOperation(value = "Test a resource connection", notes = "Performs a test on an existing resource connection with different settings to see if the resulting connection is valid." +
                                                                " The settings provided in the request body will override the settings in the existing resource connection." +
                                                                " Note that not all fields in the request body resource connection definition are required; only supply the fields to override." +
                                                                "  If the resource connection type changed, then the properties of the existing resource connection will be replaced with the properties in the request body resource connection definition."+
                                                                "  Otherwise if the resource connection type remains the same, then the properties of the existing resource connection will be merged and " +
                                                                "overridden with the properties in the request body resource connection definition.",
                  response = TestStatus.class)
    @ApiResponses({@ApiResponse(code = 404, message = "The resource connection does not exist."),
                   @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")})
    @PostMapping(value = "/test/connections/{connection}", consumes = "application/json")
    public TestStatus testOverride(
            @ApiParam(value = "Name of a resource connection.", required = true)
            @PathVariable("connection") String name,
            @ApiParam(value = "Resource connection definition of fields to override in the existing resource connection. " +
                              "Not all fields are required, only supply the fields to override.", required = true)
            @RequestBody SharedResource override,
            HttpServletRequest request)
            throws FMEServerException
    {
        // authenticate and authorize
        IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        // Testing overrides of an existing connection uses the same category permission as testing
        // a new definition, not a per-connection permission.
        AuthorizationUtils.authorize(authorizationProvider_, identity, "category", "SharedResources",
                                     "SR_TEST_SHAREDRESOURCE", logger_);
        // authorized
        // the name in the body, if given, must match the name in the path
        if (StringUtils.hasText(override.name) && !override.name.equals(name))
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.UNPROCESSABLE_REQUEST,
                                         logger_.getMessage(417020, new Object[0]));
        // After the name check above, the path name decides which existing connection the override
        // is applied to for the test.
        TestStatus status = sharedResourceService_.testSharedResource(identity,name, override);
        return status;
    }

    // Retrieves all resource types that are enabled and supported by this API.
    // GET /resources/types/enabled
    @ApiOperation(value = "Retrieve all enabled resource types", notes = "Retrieves all resource types that are enabled and supported by this API.",
                  response = ResourceType.class, responseContainer = "List")
    @ApiResponses({@ApiResponse(code = 200, message = "Success.  The enabled resource types are rendered in the response body.")})
    @GetMapping(value = "/types/enabled", produces = "application/json")
    public List<ResourceType> getEnabledTypes()
    {
        // Unlike the other handlers, this one takes no request and performs no authentication or
        // authorization.
        return sharedResourceService_.getEnabledTypes();
    }
}
