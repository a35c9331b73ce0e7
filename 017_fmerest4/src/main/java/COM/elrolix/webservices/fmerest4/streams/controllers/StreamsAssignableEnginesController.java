/*
 * Serves a paged list of engines that are not yet assigned to any stream. The list handler checks
 * category permission and fetches one page of unassigned engines from the engine service. It
 * converts each engine to its response model and pairs the page with a separately fetched total
 * count.
 */
package COM.elrolix.webservices.fmerest4.streams.controllers;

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
@RequestMapping("/streams/assignable_engines")
@Api(tags = "streams")
@Validated
public class StreamsAssignableEnginesController {

    private final EngineService engineService_;
    private final AuthorizationService authorizationService_;


    /**
     * Both services arrive through constructor injection and are kept for every request.
     */
    public StreamsAssignableEnginesController(EngineService engineService,
                                              AuthorizationService authorizationService) {
        engineService_ = engineService;
        authorizationService_ = authorizationService;
    }

    @ApiOperation(
            value = "Retrieve engines",
            notes = "Retrieves all engines that can be assigned to a stream (i.e. engines that are connected and " +
                    "not currently assigned to a stream)",
            response = EnginePage.class
    )
    @ApiResponses(
            @ApiResponse(code = 200, message = "Success.  The list of engines is rendered in the response body.")
    )
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public EnginePage list(@ApiParam(
            "Specifies the maximum number of results to return, which is useful for iterative results paging.  If " +
            "specified, 'offset' must also be specified."
    )
                           @RequestParam(defaultValue = "100") @Min(value = 0, message = "{LimitMinimumZero}")
                           @Max(value = 1000, message = "{LimitMaximum}") long limit,
                           @ApiParam(
            "Specifies the offset to start the result, which is useful for iterative results paging. An offset " +
            "of 0 will return results starting from the first entry.  If specified, 'limit' must also be " +
            "specified."
    )
                           @RequestParam(defaultValue = "0") @Min(value = 0, message = "{OffsetMinimum}")
                           long offset) throws FMEServerException {

        // This check runs before any engine lookup, so a caller without TM_GET_FMEENGINES in the
        // Engines category gets an exception and no data.
        authorizationService_.authorizeCategory("Engines", "TM_GET_FMEENGINES");

        // limit is 0 to 1000 and defaults to 100, and offset is at least 0; for example, offset
        // 100 with limit 100 asks for the second hundred unassigned engines.
        List<EngineResponse> engines = engineService_.listUnassignedToStream(limit, offset).stream()
                .map(EngineResponse::fromService)
                .collect(Collectors.toList());
        // The total comes from a separate call, so if assignments change between the two calls it
        // can disagree with the page contents.
        long count = engineService_.countUnassignedToStream();
        return new EnginePage(engines, count, limit, offset);
    }
}
