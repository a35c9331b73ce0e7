/*
 * Exposes create, read, update and delete endpoints for broadcast messages under
 * /broadcast/messages. Apart from listing enabled messages, each endpoint checks a permission in
 * the BroadcastMessages category through the authorization service before delegating to the
 * broadcast message service. Request bodies arrive as BroadcastMessageRequest, are validated, and
 * are converted to the service's update type stamped with the current user's ID; service messages
 * return through BroadcastMessageResponse.fromService. Writes answer with an empty 201 or 204, and
 * any exception thrown here is left to the global exception handler to turn into an error status.
 */
package COM.elrolix.webservices.fmerest4.broadcast.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.broadcast.BroadcastMessageService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessageRequest;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessageResponse;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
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
@RequestMapping("/broadcast/messages")
@Api(tags = { "broadcast" })
public class BroadcastMessagesController {

    // Supplies the ID recorded as the last updater on create and update; it plays no part in the
    // permission checks.
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final BroadcastMessageService broadcastMessageService_;

    // Spring passes all three collaborators through this constructor, and the controller holds no
    // other state.
    public BroadcastMessagesController(final AuthenticatedUser authenticatedUser,
            final AuthorizationService authorizationService,
            final BroadcastMessageService broadcastMessageService) {
        authenticatedUser_ = authenticatedUser;
        authorizationService_ = authorizationService;
        broadcastMessageService_ = broadcastMessageService;
    }

    @ApiOperation(value = "Retrieve broadcast messages",
            notes = "Retrieves broadcast messages. All users can retrieve enabled messages. "
                    + "Users with fmesuperuser role can retrieve all messages.",
            response = BroadcastMessageResponse.class, responseContainer = "List")
    @ApiResponses({@ApiResponse(code = 200,
            message = "Success.  The list of broadcast messages is rendered in the response body.")})
    @GetMapping(value = "", produces = "application/json")
    public List<BroadcastMessageResponse> listMessages(
            @ApiParam("If true, only enabled messages are returned. If false, only disabled messages "
                    + "are returned. If not specified, all messages are returned.") @RequestParam(
                            required = false) final Boolean enabled)
            throws FMEServerException {
        // Only the enabled messages may be listed without authorization.
        if (enabled == null || !enabled) {
            // Reached when enabled is false or absent, so listing disabled messages or the full
            // set needs BROADCAST_GET_MESSAGES, while enabled=true skips the check. The call comes
            // before any read, so an exception from it ends the request before the service is
            // touched.
            authorizationService_.authorizeCategory("BroadcastMessages", "BROADCAST_GET_MESSAGES");
        }

        // A given flag filters on the service side, e.g. enabled=false returns only disabled
        // messages. Without the flag, the unfiltered overload returns every message. Both branches
        // map each service message to the REST model in list order.
        if (enabled != null) {
            return broadcastMessageService_.getMessages(enabled).stream()
                    .map(BroadcastMessageResponse::fromService).collect(Collectors.toList());
        } else {
            return broadcastMessageService_.getMessages().stream()
                    .map(BroadcastMessageResponse::fromService).collect(Collectors.toList());
        }
    }

    @ApiOperation(value = "Retrieve broadcast message", notes = "Retrieves a broadcast message.",
            response = BroadcastMessageResponse.class)
    @ApiResponses({@ApiResponse(code = 200,
            message = "Success.  The broadcast message is rendered in the response body.")})
    @GetMapping(value = "/{id}", produces = "application/json")
    public BroadcastMessageResponse getMessage(
            @ApiParam(value = "ID of the broadcast message.",
                    required = true) @PathVariable final UUID id)
            throws FMEServerException {
        // Unlike the list endpoint, a single message always needs BROADCAST_GET_MESSAGE, even when
        // it is enabled.
        authorizationService_.authorizeCategory("BroadcastMessages", "BROADCAST_GET_MESSAGE");
        // A malformed ID such as abc never reaches this method, because the UUID path variable
        // fails to convert first and the global exception handler answers 400.
        return BroadcastMessageResponse.fromService(broadcastMessageService_.getMessage(id));
    }

    @ApiOperation(value = "Create a broadcast message", notes = "Creates a broadcast message.")
    @ApiResponses({
            @ApiResponse(code = 422,
                    message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 201,
                    message = "Success.  The broadcast message was created.  A URI is rendered in the "
                            + "response.")})
    @PostMapping(value = "", consumes = "application/json")
    public ResponseEntity<Object> createMessage(
            @ApiParam(value = "Broadcast message.",
                    required = true) @Valid @RequestBody final BroadcastMessageRequest message)
            throws FMEServerException {
        // Runs after @Valid has already rejected blank fields, so an invalid body yields 400
        // whatever the caller's permissions.
        authorizationService_.authorizeCategory("BroadcastMessages", "BROADCAST_CREATE_MESSAGE");

        // The service assigns the new ID and the current user is passed as last updater, so the
        // request body cannot set either value.
        final UUID id = broadcastMessageService_.createMessage(message.toService(authenticatedUser_.getId()));
        URI resourceLocation = IOUtils.resourceLocation(id.toString());

        // ResponseEntity.created sets status 201 and puts the URI built from the new ID in the
        // Location header; the zero content length marks the body as empty.
        return ResponseEntity.created(resourceLocation).contentLength(0).build();
    }

    @ApiOperation(value = "Update a broadcast message", notes = "Update an existing broadcast message.")
    @ApiResponses({
            @ApiResponse(code = 404, message = "The broadcast message does not exist."),
            @ApiResponse(code = 204,
                    message = "Success. The broadcast message was updated.")})
    @PutMapping(value = "/{id}", consumes = "application/json")
    public ResponseEntity<Object> replaceMessage(
            @ApiParam(value = "ID of the broadcast message.",
                    required = true) @PathVariable final UUID id,
            @ApiParam(value = "Broadcast message.",
                    required = true) @Valid @RequestBody final BroadcastMessageRequest message)
            throws FMEServerException {
        authorizationService_.authorizeCategory("BroadcastMessages", "BROADCAST_UPDATE_MESSAGE");
        // All four body fields are passed on. Because an absent enabled already defaults to false,
        // a PUT that omits it sends false to the service.
        broadcastMessageService_.updateMessage(id, message.toService(authenticatedUser_.getId()));

        return ResponseEntity.noContent().build();
    }

    @ApiOperation(value = "Delete a broadcast message", notes = "Deletes an existing broadcast message.")
    @ApiResponses({
            @ApiResponse(code = 422,
                    message = "Broadcast messages of type system cannot be deleted."),
            @ApiResponse(code = 204,
                    message = "Success.  The broadcast message was removed."),
            @ApiResponse(code = 404, message = "The broadcast message does not exist.")})
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> deleteMessage(
            @ApiParam(value = "ID of the broadcast message.",
                    required = true) @PathVariable final UUID id)
            throws FMEServerException {
        authorizationService_.authorizeCategory("BroadcastMessages", "BROADCAST_DELETE_MESSAGE");
        // The controller only maps a normal return to 204; any refusal from the service arrives as
        // an exception.
        broadcastMessageService_.deleteMessage(id);
        return ResponseEntity.noContent().build();
    }

}
