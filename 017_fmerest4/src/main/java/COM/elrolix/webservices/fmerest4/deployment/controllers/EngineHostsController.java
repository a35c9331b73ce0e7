/*
 * Exposes engine-host administration under /enginehosts as a thin REST layer over
 * DeploymentsService. Every handler first calls AuthorizationService.authorizeCategory and only
 * then reaches the service, so a caller refused there causes no read or change. Service results
 * are converted into response models through their static fromService factories, and the listing
 * wraps them with a total count in an EngineHostPage. The checked FMEServerException is never
 * caught here and propagates out of each handler.
 */
package COM.elrolix.webservices.fmerest4.deployment.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.deployments.DeploymentsService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.deployment.models.EngineHostPage;
import COM.elrolix.webservices.fmerest4.deployment.models.EngineHostResponse;
import COM.elrolix.webservices.fmerest4.deployment.models.EngineProcessInfoResponse;
import COM.elrolix.webservices.fmerest4.deployment.models.EngineScaleRequest;
import COM.elrolix.webservices.fmerest4.engines.models.EngineType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/enginehosts")
@Api(tags = "deployment")
@Validated
public class EngineHostsController
{
    /**
     * Both collaborators are injected once through the constructor and held final, so the
     * controller keeps no per-request state of its own.
     */
    private final AuthorizationService authorizationService_;
    private final DeploymentsService deploymentsService_;

    public EngineHostsController(AuthorizationService authorizationService, DeploymentsService deploymentsService)
    {
        authorizationService_ = authorizationService;
        deploymentsService_ = deploymentsService;
    }

    /**
     * limit must lie between 0 and 1000 inclusive and offset must be at least 0, so a limit of 0
     * passes validation; the braced texts are message keys resolved when a constraint fails.
     */
    @ApiOperation(value = "Retrieve FME Engine hosts",
                  notes = "Retrieves all hosts configured to run FME Engines. ",
                  response = EngineHostPage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of hosts configured to run FME Engines is rendered in the response body."),
    })
    @GetMapping(value = "", produces = "application/json")
    public EngineHostPage list(
            @ApiParam("Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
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
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");

        // The page holds the hosts returned for limit and offset, each converted by
        // EngineHostResponse.fromService, while the total comes from a separate getNumNodes call;
        // with the defaults limit=100 and offset=0, a server with 250 hosts gives at most the
        // first 100 entries with a total of 250.
        return new EngineHostPage(deploymentsService_.getNodes(limit, offset).stream().map(EngineHostResponse::fromService).collect(Collectors.toList()),
                                  deploymentsService_.getNumNodes(), limit, offset);
    }

    /**
     * The method itself builds only the 204 response, so the other documented outcomes depend on
     * exceptions thrown by deleteNode.
     */
    @ApiOperation(value = "Remove a FME Engine host",
                  notes = "Removes a FME Engine host from FME Server. ")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Engines are still running on the FME Engine Host ."),
            @ApiResponse(code = 204, message = "Success. The FME Engine host has been removed from FME Server."),
            @ApiResponse(code = 404, message = "The FME Engine host does not exist.")
    })
    @DeleteMapping("/{name}")
    public ResponseEntity<Object> removeEngineHost(@ApiParam(value = "Name of the engine host.", required = true)
                                                   @PathVariable String name)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");

        // deleteNode reports failure by throwing, so the 204 below is built only when this call
        // returns normally.
        deploymentsService_.deleteNode(name);
        return ControllerUtils.noContentResponse();
    }

    /**
     * Returns a plain list rather than a page, so every engine on the named host comes back in a
     * single response.
     */
    @ApiOperation(value = "Retrieve configured FME Engines",
                  notes = "Retrieves all FME Engines configured to run on the specified FME Engine host. ",
                  response = EngineProcessInfoResponse.class,
                  responseContainer = "List")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of FME Engines running on the specified FME Engine host is rendered in the response body."),
            @ApiResponse(code = 404, message = "The FME Engine host does not exist.")
    })
    @GetMapping(value = "/{name}/engines", produces = "application/json")
    public List<EngineProcessInfoResponse> getEngines(@ApiParam(value = "Name of the engine host.", required = true)
                                                      @PathVariable String name)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");

        // An engine state that ProcessState.fromService has no case for throws
        // IllegalArgumentException and fails the whole request, not just that entry.
        return deploymentsService_.getProcessInfos(name).stream().map(EngineProcessInfoResponse::fromService).collect(Collectors.toList());
    }

    @ApiOperation(value = "Adjust number of FME Engines",
                  notes = "Adjusts number of FME Engines to the number specified in the request. FME Engines are started or stopped. " +
                          "For FME Server deployed on a container orchestration system (for example Docker Compose or Kubernetes), it is recommended to use that system to scale up" +
                          " or down FME Engine containers.")
    @ApiResponses(value = {
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 202, message = "Success. The number of FME Engines are being adjusted to the specified number."),
            @ApiResponse(code = 404, message = "The engine host does not exist.")
    })
    @PostMapping(value = "/{name}/engines/scale", consumes = "application/json")
    public ResponseEntity<Object> adjustEngines(@ApiParam(value = "Name of the engine host.", required = true)
                                                @PathVariable String name,
                                                @ApiParam(value = "Adjust number of FME Engines.", required = true)
                                                @Valid @RequestBody EngineScaleRequest engineScale)
            throws FMEServerException
    {
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");

        // The body has already passed @Valid, so type and numEngines are non-null here and
        // unboxing numEngines cannot throw; EngineType.toService converts the API enum into the
        // service's engine type.
        deploymentsService_.scaleEngines(name, EngineType.toService(engineScale.type), engineScale.numEngines);
        // The 202 response carries no body, so it does not report the resulting engine count.
        return ControllerUtils.acceptedResponse();
    }
}
