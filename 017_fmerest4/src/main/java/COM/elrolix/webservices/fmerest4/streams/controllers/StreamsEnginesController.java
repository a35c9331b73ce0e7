/*
 * Manages which engines belong to one stream, given by the streamId in the path, by listing them,
 * assigning one and removing one. Reads need STREAM_GET on the stream. Writes first pass a global
 * read-only queues switch, read once from the environment at construction. They then need both a
 * configuration-control category permission and STREAM_UPDATE on the stream.
 */
package COM.elrolix.webservices.fmerest4.streams.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.streams.StreamEngineService;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.engines.models.EnginePage;
import COM.elrolix.webservices.fmerest4.engines.models.EngineResponse;
import COM.elrolix.webservices.fmerest4.streams.models.AssignEngineRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.core.convert.ConversionFailedException;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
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
@RequestMapping("/streams/{streamId}/engines")
@Api(tags = "streams")
@Validated
public class StreamsEnginesController {

    private final StreamEngineService streamEngineService_;
    private final AuthorizationService authorizationService_;
    /**
     * The logger is used only to look up the text of the read-only error.
     */
    private final MessageLogger logger_;
    /**
     * This is set only in the constructor; when true, every assign and remove is refused.
     */
    private boolean readOnlyQueues_;


    public StreamsEnginesController(AuthorizationService authorizationService,
                                    StreamEngineService streamEngineService,
                                    MessageLogger logger, Environment environment) {
        authorizationService_ = authorizationService;
        streamEngineService_ = streamEngineService;
        logger_ = logger;

        // Global setting for whether queues can be modified
        try {
            // A missing READ_ONLY_QUEUES property yields the FALSE default, and a value such as
            // "true" turns the switch on.
            readOnlyQueues_ = environment.getProperty("READ_ONLY_QUEUES", Boolean.class, Boolean.FALSE);
        } catch (ConversionFailedException ignored) {
            // A value that cannot convert to Boolean throws ConversionFailedException, which is
            // treated like an absent property and leaves queues writable.
            readOnlyQueues_ = false;
        }
    }


    @ApiOperation(
            value = "Retrieve engines",
            notes = "Retrieves all engines assigned to a stream",
            response = EnginePage.class
    )
    @ApiResponses(
            @ApiResponse(code = 200, message = "Success. The list of engines is rendered in the response body.")
    )
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public EnginePage list(@ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
    ) @PathVariable UUID streamId,
                           @ApiParam(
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

        // Listing needs only read permission on the stream and is allowed even when queues are
        // read-only.
        authorizeRead(streamId);

        // This fetches one page of at most limit engines starting at offset, each mapped to its
        // response model; the count below is a second call and can drift from this page if
        // assignments change in between.
        List<EngineResponse> engines = streamEngineService_.list(streamId, limit, offset).stream()
                .map(EngineResponse::fromService)
                .collect(Collectors.toList());
        long count = streamEngineService_.count(streamId);
        return new EnginePage(engines, count, limit, offset);
    }


    @ApiOperation(
            value = "Remove an engine",
            notes = "Remove the engine from the stream"
    )
    @ApiResponses(
            @ApiResponse(code = 204, message = "No Content. The engine was unassigned.")
    )
    @DeleteMapping("/{engine}")
    public ResponseEntity<Object> delete(
            @ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
            ) @PathVariable UUID streamId,
            @ApiParam(
                    "Specifies the UUID (unique identifier) of the stream"
            ) @PathVariable String engine) throws FMEServerException {

        // The read-only check runs before authorization, so on a read-only server every caller,
        // permitted or not, gets the read-only error.
        checkWriteableQueues();
        authorizeWrite(streamId);
        // engine is a plain string from the path, not a UUID, and is passed to the service
        // unchanged.
        streamEngineService_.remove(streamId, engine);
        return ControllerUtils.noContentResponse();
    }


    @ApiOperation(
            value = "Assign an engine to a stream",
            notes = "Assign an engine to a stream"
    )
    @ApiResponses(
            @ApiResponse(code = 201, message = "Created. The new stream was created.")
    )
    @PostMapping
    public ResponseEntity<Object> create(@ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
    ) @PathVariable UUID streamId,
                                         @Valid @RequestBody AssignEngineRequest engineRequest)
            throws FMEServerException {

        // This follows the same order as delete: the read-only switch first, then write
        // permissions, then the assignment.
        checkWriteableQueues();
        authorizeWrite(streamId);
        streamEngineService_.assign(streamId, engineRequest.engine);
        // The created response carries the engine value from the request body rather than a stream
        // id.
        return ControllerUtils.createdResponse(engineRequest.engine);
    }



    private void checkWriteableQueues() throws FMEServerException {
        if (readOnlyQueues_) {
            // The error text is looked up from the logger by message number, with no arguments.
            throw new FMEServerException(logger_.getMessage(411317, new Object[0]));
        }
    }

    private void authorizeRead(UUID id) throws FMEServerException {
        authorizationService_.authorizeResource("stream", id.toString(), "STREAM_GET");
    }

    /**
     * Both checks must pass: JR_UPDATETAG in the ConfigurationControl category and STREAM_UPDATE
     * on this stream. The category check runs first and throws on its own.
     */
    private void authorizeWrite(UUID id) throws FMEServerException {
        authorizationService_.authorizeCategory("ConfigurationControl", "JR_UPDATETAG");
        authorizationService_.authorizeResource("stream", id.toString(), "STREAM_UPDATE");
    }

}
