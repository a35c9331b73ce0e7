/*
 * Runs connection tests under /resources/test/connections and returns the outcome as a TestStatus.
 * One endpoint tests a complete definition from the request body. The other tests an existing
 * named connection with body fields overriding its settings. Both require the SharedResources test
 * permission before calling TestSharedResourceService, and the override test also requires read
 * permission on the named connection.
 */
package COM.elrolix.webservices.fmerest4.resources.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.resources.TestSharedResourceService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.models.TestStatus;
import COM.elrolix.webservices.fmerest4.resources.models.TestNewSharedResourceRequest;
import COM.elrolix.webservices.fmerest4.resources.models.UpdateSharedResourceRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.validation.Valid;

import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/resources/test/connections")
@Api(tags = {"resources"})
@Validated
public class TestResourcesController {
    // These references are set only by the constructor and are shared by both endpoints on every
    // request.
    private final AuthorizationService authorizationService_;
    private final TestSharedResourceService testSharedResourceService_;

    public TestResourcesController(AuthorizationService authorizationService,
                                   TestSharedResourceService testSharedResourceService) {
        authorizationService_ = authorizationService;
        testSharedResourceService_ = testSharedResourceService;
    }

    @ApiOperation(value = "Test new resource connection definition",
            notes = "Performs a test on a resource connection definition to see if the definition is valid.",
            response = TestStatus.class)
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")
    })
    @PostMapping(consumes = MediaType.APPLICATION_JSON_VALUE)
    public TestStatus test(@ApiParam(value = "Definition of a resource connection.", required = true)
                           @Valid @RequestBody TestNewSharedResourceRequest connection) throws FMEServerException {
        // ensure the caller has category permissions to test sharedresources
        authorizationService_.authorizeCategory("SharedResources", "SR_TEST_SHAREDRESOURCE");
        // The whole body is converted to a service definition and tested. The service result is
        // then mapped straight into the response model, with no lookup of any stored connection.
        return TestStatus.fromService(testSharedResourceService_.testSharedResource(connection.toService()));
    }

    @ApiOperation(value = "Test a resource connection",
            notes = "Performs a test on an existing resource connection with different settings to see if the resulting connection is valid. The settings provided in the request body will override the settings in the existing resource connection. Note that not all fields in the request body resource connection definition are required; only supply the fields to override.  If the resource connection type changed, then the properties of the existing resource connection will be replaced with the properties in the request body resource connection definition.  Otherwise if the resource connection type remains the same, then the properties of the existing resource connection will be merged and overridden with the properties in the request body resource connection definition.",
            response = TestStatus.class)
    @ApiResponses({
            @ApiResponse(code = 404, message = "The resource connection does not exist."),
            @ApiResponse(code = 200, message = "Success. The resource connection test result is rendered in the response body.")
    })
    @PostMapping(value = "/{connection}", consumes = MediaType.APPLICATION_JSON_VALUE)
    public TestStatus testOverride(@ApiParam(value = "Name of a resource connection.", required = true)
                                   @PathVariable(value = "connection") String name,
                                   @ApiParam(value = "Resource connection definition of fields to override in the existing resource connection. Not all fields are required, only supply the fields to override.", required = true)
                                   @Valid @RequestBody UpdateSharedResourceRequest override) throws FMEServerException {

        // ensure the caller has category permissions to test sharedresources
        authorizationService_.authorizeCategory("SharedResources", "SR_TEST_SHAREDRESOURCE");
        // The existing connection's stored settings are used, so the caller must also be allowed
        // to read that connection. The path name selects the existing connection whose settings
        // the body overrides, as toService(name) binds the override to it.
        authorizationService_.authorizeResource("sharedresource", name, "SR_GET");
        // Both permission checks run first, so a caller lacking either one is refused before any
        // test starts. The override is then bound to the path name, and the test result is
        // converted with TestStatus.fromService, the same way the new-definition test converts its
        // result.
        return TestStatus.fromService(testSharedResourceService_.testSharedResourceOverride(override.toService(name)));
    }
}
