/*
 * Exposes create, read, update, delete and paged listing of streams over HTTP, and each handler
 * authorizes the caller through the authorization service before it calls the stream service.
 * Handlers given an id check permission on that one stream resource, while list and create check
 * category permissions. Create, and update when its body carries a request part, also require
 * rights on the repository named in the request through validateRepositoryPermissions. Update and
 * delete answer with a no-content response and create with a created response, both built by
 * ControllerUtils.
 */
package COM.elrolix.webservices.fmerest4.streams.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.streams.Stream;
import COM.elrolix.fmeserver.services.streams.StreamService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.streams.models.NewStreamRequest;
import COM.elrolix.webservices.fmerest4.streams.models.StreamPage;
import COM.elrolix.webservices.fmerest4.streams.models.StreamResponse;
import COM.elrolix.webservices.fmerest4.streams.models.UpdateStreamRequest;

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

import org.springframework.http.MediaType;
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
@RequestMapping("/streams")
@Api(tags = "streams")
@Validated
public class StreamsController {

    private final StreamService streamService_;
    private final AuthorizationService authorizationService_;

    /**
     * Both collaborators come in through the constructor and are shared by all handlers.
     */
    public StreamsController(StreamService streamService,
                             AuthorizationService authorizationService) {
        this.streamService_ = streamService;
        this.authorizationService_ = authorizationService;
    }

    @ApiOperation(
            value = "Retrieve streams",
            notes = "Retrieves all streams configured on the FME Server instance",
            response = StreamPage.class
    )
    @ApiResponses(
            @ApiResponse(code = 200, message = "Success.  The list of streams is rendered in the response body.")
    )
    @GetMapping(produces = MediaType.APPLICATION_JSON_VALUE)
    public StreamPage list(@ApiParam(
            "Specifies the maximum number of results to return, which is useful for iterative results paging.  If " +
                    "specified, 'offset' must also be specified."
    ) @RequestParam(defaultValue = "100") @Min(value = 0, message = "{LimitMinimumZero}")
                           @Max(value = 1000, message = "{LimitMaximum}") long limit,

                           @ApiParam(
                                   "Specifies the offset to start the result, which is useful for iterative results " +
                                           "paging. An offset " +
                                           "of 0 will return results starting from the first entry.  If specified, " +
                                           "'limit' must also be " +
                                           "specified."
                           ) @RequestParam(defaultValue = "0") @Min(value = 0, message = "{OffsetMinimum}")
                           long offset,

                           @ApiParam(
                                   "Whether to include information about engines assigned to the stream"
                            ) @RequestParam(defaultValue = "false")
                           boolean includeEngineInfo) throws FMEServerException {

        // This is a category-level check, since listing is not tied to a single stream id.
        authorizationService_.authorizeCategory("Streams", "STREAM_LIST");

        // The total is read before the page in a separate call, so streams added or removed in
        // between can make it disagree with the returned items.
        long totalCount = streamService_.getNumStreams();
        // includeEngineInfo is passed to the service to control whether engine information comes
        // back with each stream; with the defaults, offset 0 and limit 100 return up to the first
        // 100 streams.
        List<StreamResponse> streams = streamService_.getStreams(limit, offset, includeEngineInfo)
                .stream().map(StreamResponse::fromService)
                .collect(Collectors.toList());
        return new StreamPage(streams, totalCount, limit, offset);
    }

    @ApiOperation(
            value = "Retrieve an individual stream",
            notes = "Retrieves an individual stream by its unique identifier.",
            response = StreamResponse.class
    )
    @ApiResponses(
            @ApiResponse(code = 200, message = "Success.  The stream is rendered in the response body.")
    )
    @GetMapping(value = "/{id}", produces = MediaType.APPLICATION_JSON_VALUE)
    public StreamResponse get(@ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
    ) @PathVariable UUID id, @ApiParam(
            "Whether to include information about engines assigned to the stream"
    ) @RequestParam(defaultValue = "false") boolean includeEngineInfo) throws FMEServerException {

        // Permission is checked on this stream's id as a resource before the lookup, so the check
        // runs even for an id that turns out not to exist.
        authorizationService_.authorizeResource("stream", id.toString(), "STREAM_GET");

        Stream stream = streamService_.getStream(id, includeEngineInfo);
        return StreamResponse.fromService(stream);
    }

    @ApiOperation(
            value = "Update a stream",
            notes = "Update a stream given the information in the request body"
    )
    @ApiResponses(
            @ApiResponse(code = 204, message = "No Content. The stream was updated.")
    )
    @PutMapping("/{id}")
    public ResponseEntity<Object> update(@ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
    ) @PathVariable UUID id,
                                         @Valid @RequestBody UpdateStreamRequest stream) throws FMEServerException {

        // STREAM_UPDATE on this particular stream is required before anything else is checked or
        // changed.
        authorizationService_.authorizeResource("stream", id.toString(), "STREAM_UPDATE");

        // The request part of an update body is optional; repository rights are checked only when
        // it is present, so an update that leaves it out skips the repository checks.
        if (stream.request != null)
            validateRepositoryPermissions(stream.request.repository);

        // This runs only after every authorization check has passed; any failure above throws and
        // leaves the stream unchanged.
        streamService_.updateStream(id, stream.toService());
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(
            value = "Delete a stream",
            notes = "Delete a stream given the ID"
    )
    @ApiResponses(
            @ApiResponse(code = 204, message = "No Content. If it existed, the stream was deleted.")
    )
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> delete(@ApiParam(
            "Specifies the UUID (unique identifier) of the stream"
    ) @PathVariable UUID id) throws FMEServerException {
        // Authorization on the stream id comes first, and the 204 reply follows once deleteStream
        // returns; this handler itself does not check whether the stream existed.
        authorizationService_.authorizeResource("stream", id.toString(), "STREAM_REMOVE");
        streamService_.deleteStream(id);
        return ControllerUtils.noContentResponse();
    }


    @ApiOperation(
            value = "Create a new stream",
            notes = "Creates a new stream given the information in the request body"
    )
    @ApiResponses(
            @ApiResponse(code = 201, message = "Created. The new stream was created.")
    )
    @PostMapping
    public ResponseEntity<Object> create(@Valid @RequestBody NewStreamRequest stream) throws FMEServerException {

        // Creation checks the Streams category, since there is no stream id yet to check against.
        authorizationService_.authorizeCategory("Streams", "STREAM_CREATE");
        // stream.request is dereferenced here without a null check, so a create body must carry
        // its request part.
        validateRepositoryPermissions(stream.request.repository);

        Stream steam = streamService_.createStream(stream.toService());
        // The created response is built from the id the service assigned to the new stream.
        return ControllerUtils.createdResponse(steam.id);
    }

    /**
     * Both permissions must pass on the same repository; the first failing check throws and the
     * second is not reached.
     */
    private void validateRepositoryPermissions(String repository) throws FMEServerException {
        // Requires both REP_GET_REPOSITORY and JOB_REQUEST on the repository
        authorizationService_.authorizeResource("repository", repository, "REP_GET_REPOSITORY");
        authorizationService_.authorizeResource("repository", repository, "JOB_REQUEST");

    }
}
