/*
 * Serves REST endpoints under /resources for listing, reading, creating, updating and deleting
 * shared resource connections, and for listing enabled resource types. The connection handlers
 * first call AuthorizationService and then call SharedResourceService. Request bodies become
 * service objects through toService, and service results become API models through fromService.
 * Only the listing handler reads the caller's identity and the message logger, which it needs for
 * its owner check.
 */
package COM.elrolix.webservices.fmerest4.resources.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.services.resources.SharedResourceService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.resources.models.NewSharedResourceRequest;
import COM.elrolix.webservices.fmerest4.resources.models.ResourceType;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourcePage;
import COM.elrolix.webservices.fmerest4.resources.models.SharedResourceResponse;
import COM.elrolix.webservices.fmerest4.resources.models.UpdateSharedResourceRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/resources")
@Api(tags = {"resources"})
@Validated
public class ResourcesController {
    // Dependencies are set once by the constructor and never reassigned, so every request handled
    // by this controller shares the same collaborators.
    private final MessageLogger logger_;
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final SharedResourceService sharedResourceService_;

    public ResourcesController(MessageLogger logger,
                               AuthenticatedUser authenticatedUser,
                               AuthorizationService authorizationService,
                               SharedResourceService sharedResourceService) {
        logger_ = logger;
        authenticatedUser_ = authenticatedUser;
        authorizationService_ = authorizationService;
        sharedResourceService_ = sharedResourceService;
    }

    // The page holds one slice of connections plus a total count from a separate service call. For
    // example, limit=100 and offset=200 fetch at most 100 entries starting after the first 200,
    // while the total still counts every connection that matches the same owner filter.
    @ApiOperation(value = "Retrieve resource connections",
            notes = "Retrieves all resource connections configured on the FME Server instance.",
            response = SharedResourcePage.class)
    @ApiResponses(@ApiResponse(code = 200, message = "Success.  The list of resource connections is rendered in the response body."))
    @GetMapping(value = "/connections", produces = {MediaType.APPLICATION_JSON_VALUE})
    public SharedResourcePage listConnections(@ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                                              @Min(value = 0, message = "{LimitMinimumZero}")
                                              @Max(value = 1000, message = "{LimitMaximum}")
                                              @RequestParam(defaultValue = "100") long limit,
                                              @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
                                              @Min(value = 0, message = "{OffsetMinimum}")
                                              @RequestParam(defaultValue = "0") long offset,
                                              @ApiParam(value = "If specified, only resource connections owned by the specified user will be returned.")
                                              @RequestParam(required = false) String owner) throws FMEServerException {
        // ensure owner is requesting authenticated user, or is a superuser
        IFMEIdentity identity = authenticatedUser_.getIdentity();
        // The owner check runs only when owner contains non-whitespace text, so a missing or blank
        // owner goes straight to the service as given. The name comparison is case-sensitive: user
        // "alice" asking for owner "Alice" or "bob" passes only as a superuser, and otherwise gets
        // an AUTHORIZATION exception.
        if (StringUtils.hasText(owner) && !owner.equals(identity.getUserName()) && !authorizationService_.isSuperUser()) {
            // Message 401932 is filled with the caller's own user name, not the requested owner.
            throw new FMEServerException(FMEServerException.FMEServerExceptionType.AUTHORIZATION, logger_.getMessage(401932, new Object[]{identity.getUserName()}));
        }

        // Each service object becomes a SharedResourceResponse in the order the service returned
        // them. An empty result yields an empty list, and the total is still fetched.
        List<SharedResourceResponse> sharedResources = sharedResourceService_.getSharedResources(owner, limit, offset).stream()
                .map(SharedResourceResponse::fromService)
                .collect(Collectors.toList());
        // The count uses the same owner filter but ignores limit and offset, so a client can work
        // out how many pages remain.
        long numSharedResources = sharedResourceService_.getNumSharedResources(owner);
        // The page echoes the limit and offset that were used, including the defaults of 100 and 0
        // when the client sent none.
        return new SharedResourcePage(sharedResources, numSharedResources, limit, offset);
    }

    @ApiOperation(value = "Retrieve resource connection details",
            notes = "Retrieves information about a resource connection.",
            response = SharedResourceResponse.class)
    @ApiResponses({
            @ApiResponse(code = 404, message = "The resource connection does not exist."),
            @ApiResponse(code = 200, message = "Success.  The resource connection is rendered in the response body.")
    })
    @GetMapping(value = "/connections/{connection}", produces = MediaType.APPLICATION_JSON_VALUE)
    public SharedResourceResponse getConnection(@ApiParam(value = "Name of a resource connection.", required = true)
                                                @PathVariable String connection) throws FMEServerException {
        // The permission check on the named connection runs before the lookup, so a caller without
        // SR_GET is refused before the service is asked for the connection.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_GET");
        return SharedResourceResponse.fromService(sharedResourceService_.getSharedResource(connection));
    }


    @ApiOperation(value = "Create a resource connection",
            notes = "Creates a resource connection. Use method GET /resources/types to retrieve the valid types of resources and valid properties for each type. Creating FILE resource is not supported.")
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The resource connection already exists."),
            @ApiResponse(code = 201, message = "Success.  The resource connection was created.  A URI is rendered in the response.")
    })
    @PostMapping(value = "/connections", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> createConnection(@ApiParam(value = "Definition of the new resource connection.", required = true)
                                                   @Valid @RequestBody NewSharedResourceRequest connection) throws FMEServerException {
        // Permission is checked on the SharedResources category rather than on a named connection,
        // because the connection being added does not exist yet.
        authorizationService_.authorizeCategory("SharedResources", "SR_ADD_SR");
        sharedResourceService_.createSharedResource(connection.toService());
        // The Location URI is built from the name in the request body, after creation succeeds.
        // The 201 response carries an explicit content length of 0 and no body.
        URI resourceLocation = IOUtils.resourceLocation(connection.name);
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }

    @ApiOperation(value = "Update a resource connection",
            notes = "Update an existing resource connection. Use method GET /resources/types to retrieve the valid types of resources and valid properties for each type. Updating FILE resource is not supported. The settings provided in the request body will override the settings in the existing resource connection. Note that not all fields in the request body resource connection definition are required; only supply the fields to override.  If the resource connection type changes, then properties of existing resource connection will be replaced with the properties in the request body resource connection definition.  Otherwise, if the resource connection type remains the same, then the properties of the existing resource connection will be merged and overridden with the properties in the request body resource connection definition.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The resource connection does not exist."),
            @ApiResponse(code = 204, message = "Success. The resource connection definition was replaced.")
    })
    @PutMapping(value = "/connections/{connection}", consumes = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<Object> replaceConnection(@ApiParam(value = "Name of a resource connection.", required = true)
                                                    @PathVariable String connection,
                                                    @ApiParam(value = "Fields to override in the existing resource connection. Not all fields are required; only supply the fields to override.", required = true)
                                                    @Valid @RequestBody UpdateSharedResourceRequest override) throws FMEServerException {
        // Both the permission check and toService use the path name, so the path decides which
        // connection is changed, and the body only supplies the fields to override.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_UPDATE_SR");
        sharedResourceService_.updateSharedResource(override.toService(connection));
        // The update returns 204 with no body; a client that needs the merged result must fetch
        // the connection again.
        return ResponseEntity.noContent().build();
    }

    @ApiOperation(value = "Delete a resource connection",
            notes = "Deletes an existing resource connection.")
    @ApiResponses({
            @ApiResponse(code = 204, message = "Success.  The resource connection was removed"),
            @ApiResponse(code = 404, message = "The resource connection does not exist.")
    })
    @DeleteMapping(value = "/connections/{connection}")
    public ResponseEntity<Object> deleteConnection(@ApiParam(value = "Name of a resource connection.", required = true)
                                                   @PathVariable String connection) throws FMEServerException {
        // Removal permission is checked on the named connection before the delete call, and a
        // successful delete returns 204 with no body.
        authorizationService_.authorizeResource("sharedresource", connection, "SR_REMOVE_SR");
        sharedResourceService_.deleteSharedResource(connection);
        return ResponseEntity.noContent().build();
    }

    @ApiOperation(value = "Retrieve all enabled resource types",
            notes = "Retrieves all resource types that are enabled and supported by this API.",
            response = ResourceType.class,
            responseContainer = "List")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The enabled resource types are rendered in the response body.")
    })
    @GetMapping(value = "/types/enabled", produces = {MediaType.APPLICATION_JSON_VALUE})
    public List<ResourceType> getEnabledTypes() {
        // Each enabled type from the service is mapped to the API's ResourceType in service order.
        // An empty set of types produces an empty JSON array.
        return sharedResourceService_.getEnabledTypes().stream().map(ResourceType::fromService)
                .collect(Collectors.toList());
    }

}
