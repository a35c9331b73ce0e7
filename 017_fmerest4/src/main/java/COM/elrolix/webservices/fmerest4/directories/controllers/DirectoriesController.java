/*
 * Manages Azure AD tenant connections under /directories as REST create, read, update, delete and
 * paged-list operations over DirectoriesService. Every handler first calls authorizeCategory in
 * the Security category with a permission specific to that operation, and only then reaches the
 * service. Request bodies are validated with @Valid and converted by their toService methods, and
 * service results come back through AzureADTenantResponse.fromService. Connections are addressed
 * by UUID path variables, so a malformed id fails conversion before the handler runs.
 */
package COM.elrolix.webservices.fmerest4.directories.controllers;

import static org.springframework.http.ResponseEntity.created;
import static org.springframework.http.ResponseEntity.noContent;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.directories.DirectoriesService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.directories.models.AzureADTenantResponse;
import COM.elrolix.webservices.fmerest4.directories.models.DirectoriesPage;
import COM.elrolix.webservices.fmerest4.directories.models.NewAzureADTenantRequest;
import COM.elrolix.webservices.fmerest4.directories.models.UpdateAzureADTenantRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;
import java.util.UUID;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.ResponseEntity;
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
@RequestMapping("/directories")
@Api(tags = "security")
@Validated
public class DirectoriesController
{
    private final AuthorizationService authorizationService_;
    private final DirectoriesService directoriesService_;

    public DirectoriesController(AuthorizationService authorizationService, DirectoriesService directoriesService)
    {
        authorizationService_ = authorizationService;
        directoriesService_ = directoriesService;
    }

    /**
     * The method has no not-found branch of its own, so the documented 404 depends on getDirectory
     * throwing.
     */
    @ApiOperation(value = "Retrieve active directory connection details",
                  notes = "Retrieves information about an active directory connection.",
                  response = AzureADTenantResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The active directory connection is rendered in the response body."),
            @ApiResponse(code = 404, message = "The active directory connection does not exist.")
    })
    @GetMapping(value = "/{id}", produces = "application/json")
    public AzureADTenantResponse getConnection(@ApiParam(value = "The id of the active directory connection to return.", required = true)
                                               @PathVariable UUID id)
            throws FMEServerException
    {
        // A single lookup checks SEC_LDAP_GET_SERVER, which is a different permission name from
        // the SEC_LDAP_GET_SERVERS used by the listing.
        authorizationService_.authorizeCategory("Security", "SEC_LDAP_GET_SERVER");

        return AzureADTenantResponse.fromService(directoriesService_.getDirectory(id));
    }

    /**
     * limit is bounded to 0..1000 and offset to 0 or more, with defaults 100 and 0; for example,
     * limit=5 and offset=10 asks the service for up to five connections starting after the first
     * ten.
     */
    @ApiOperation(value = "Retrieve all active directory connections",
                  notes = "Retrieves all active directory connections.",
                  response = DirectoriesPage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of active directory connections is rendered in the response body."),
    })
    @GetMapping(produces = "application/json")
    public DirectoriesPage listConnections(@ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                                           @RequestParam(defaultValue = "100")
                                           @Min(value = 0, message = "{LimitMinimumZero}")
                                           @Max(value = 1000, message = "{LimitMaximum}")
                                                   long limit,
                                           @ApiParam("Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
                                           @RequestParam(defaultValue = "0")
                                           @Min(value = 0, message = "{OffsetMinimum}")
                                                   long offset)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_LDAP_GET_SERVERS");

        // The list-taking fromService overload converts the whole batch at once. The total in
        // count comes from a separate getCount call rather than from the size of this page, so
        // clients can tell how many entries remain beyond it.
        List<AzureADTenantResponse> directories = AzureADTenantResponse.fromService(directoriesService_.listDirectories(limit, offset));
        long count = directoriesService_.getCount();
        return new DirectoriesPage(directories, count, limit, offset);
    }

    /**
     * Creates a connection from the validated body and answers 201 with an empty body and a
     * Location header built from the request's tenant id.
     */
    @ApiOperation(value = "Add an active directory connection",
                  notes = "Add an active directory connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The specified active directory connection already exists."),
            @ApiResponse(code = 201, message = "Success. The new active directory connection was added.")
    })
    @PostMapping
    public ResponseEntity<Object> addConnection(@Valid @RequestBody NewAzureADTenantRequest newTenant)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_LDAP_ADD_SERVER");

        // The service is called before the URI is built, so a failed add throws before any 201 is
        // assembled.
        directoriesService_.addDirectory(newTenant.toService());
        // The location uses the client-supplied tenantId rather than any result of addDirectory,
        // and toString requires tenantId to be non-null by this point.
        URI resourceLocation = IOUtils.resourceLocation(newTenant.tenantId.toString());

        // contentLength(0) declares the empty body explicitly alongside the 201 status and
        // Location header.
        return created(resourceLocation).contentLength(0).build();
    }

    /**
     * Replaces the stored settings for the connection named by the path id with the validated
     * body, and answers 204 with no content on success.
     */
    @ApiOperation(value = "Update an active directory connection",
                  notes = "Update an active directory connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 404, message = "The active directory connection does not exist."),
            @ApiResponse(code = 204, message = "Success. The active directory connection was updated.")
    })
    @PutMapping("/{id}")
    public ResponseEntity<Object> replaceConnection(@ApiParam(value = "The id of the active directory connection to update.", required = true)
                                                    @PathVariable UUID id,
                                                    @Valid @RequestBody UpdateAzureADTenantRequest updateTenant)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_LDAP_UPDATE_SERVER");

        directoriesService_.updateDirectory(id, updateTenant.toService());
        return noContent().build();
    }

    /**
     * Deletes by id and answers 204; as with the other handlers, a missing id is reported only
     * through an exception from deleteDirectory.
     */
    @ApiOperation(value = "Remove an active directory connection",
                  notes = "Removes an active directory connection.")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Success. The active directory connection was removed. The response body is empty."),
            @ApiResponse(code = 404, message = "The specified an active directory connection does not exist.")
    })
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> deleteConnection(@ApiParam(value = "The id of the active directory connection to remove.", required = true)
                                                   @PathVariable UUID id)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Security", "SEC_LDAP_REMOVE_SERVER");

        directoriesService_.deleteDirectory(id);
        return noContent().build();
    }
}
