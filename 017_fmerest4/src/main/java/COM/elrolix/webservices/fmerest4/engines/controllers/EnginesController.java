/*
 * REST endpoint that lists engines one page at a time. Spring checks the limit and offset bounds
 * through @Validated before the method body runs. The handler checks read permission first, then
 * fetches one page from EngineService. It converts each engine to an EngineResponse, asks the
 * service separately for the total count, and wraps everything in an EnginePage.
 */
package COM.elrolix.webservices.fmerest4.engines.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.engines.EngineService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.engines.models.EnginePage;
import COM.elrolix.webservices.fmerest4.engines.models.EngineResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/engines")
@Api(tags = "engines")
@Validated
public class EnginesController {

    private final AuthorizationService authorizationService_;
    private final EngineService engineService_;

    public EnginesController(AuthorizationService authorizationService, EngineService engineService) {
        this.authorizationService_ = authorizationService;
        this.engineService_ = engineService;
    }

    /**
     * With no query parameters, limit is 100 and offset is 0. A limit outside 0 to 1000 or a
     * negative offset is rejected before the method body runs.
     */
    @ApiOperation(
            value = "Retrieve engines",
            notes = "Retrieves all engines registered with FME Server",
            response = EnginePage.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Success. The list of engines is rendered in the response body."),
    })
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public EnginePage list(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @RequestParam(defaultValue = "100")
            @Min(value = 0, message = "{LimitMinimumZero}")
            @Max(value = 1000, message = "{LimitMaximum}")
                    long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
            @RequestParam(defaultValue = "0")
            @Min(value = 0, message = "{OffsetMinimum}")
                    long offset
    ) throws FMEServerException {

        // This check comes before any service call, so a denied caller causes no engine lookup.
        authorizeRead();

        List<EngineResponse> engines = engineService_.list(limit, offset).stream()
                .map(EngineResponse::fromService).collect(Collectors.toList());

        // This is a separate call from list, so the page carries the overall total rather than the
        // number of items on this page. For example, with limit 100 the total can still be larger
        // than 100.
        long count = engineService_.count();

        return new EnginePage(engines, count, limit, offset);

    }

    // Authorization functions
    private void authorizeRead() throws FMEServerException {
        // The result is not checked here, so a denial can only stop list by throwing out of
        // authorizeCategory.
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");
    }

}
