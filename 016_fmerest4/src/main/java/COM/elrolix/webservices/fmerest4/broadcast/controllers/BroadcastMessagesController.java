/*
 * Exposes REST endpoints under /broadcast/messages to list, read, create, replace and delete
 * broadcast messages. Each handler follows the same order: it authenticates the caller from the
 * servlet request, checks a permission on the "BroadcastMessages" category using an action name
 * specific to that operation, then delegates to BroadcastMessageService. The one exception is
 * listing with enabled=true, which skips the permission check. Create, replace and delete return
 * bodiless ResponseEntity results, while the two reads return model objects that Spring renders as
 * JSON.
 */
package COM.elrolix.webservices.fmerest4.broadcast.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEIdentity;
import COM.elrolix.fmeserver.security.IFMEAuthorizationProvider;
import COM.elrolix.fmeserver.security.module.AuthenticationManager;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.broadcast.models.BroadcastMessage;
import COM.elrolix.webservices.fmerest4.broadcast.models.MutableBroadcastMessage;
import COM.elrolix.webservices.fmerest4.broadcast.services.BroadcastMessageService;
import COM.elrolix.webservices.fmerest4.common.utils.AuthenticationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.AuthorizationUtils;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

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

/**
 * Manages requests for broadcast messages.
 */
@RestController
@RequestMapping("/broadcast/messages")
@Api(value = "broadcast", description = "Broadcast API", tags = "broadcast")
public class BroadcastMessagesController
{
    /**
     * Collaborators supplied once through the constructor and shared read-only by every handler;
     * the logger is also passed into the authentication and authorization helpers.
     */
    private final MessageLogger logger_;
    private final AuthenticationManager authenticationManager_;
    private final IFMEAuthorizationProvider authorizationProvider_;
    private final BroadcastMessageService broadcastMessageService_;

    public BroadcastMessagesController(
            final MessageLogger logger,
            final AuthenticationManager authenticationManager,
            final IFMEAuthorizationProvider authorizationProvider,
            final BroadcastMessageService broadcastMessageService
    )
    {
        logger_ = logger;
        authenticationManager_ = authenticationManager;
        authorizationProvider_ = authorizationProvider;
        broadcastMessageService_ = broadcastMessageService;
    }

    /**
     * Lists messages, optionally filtered by the enabled flag. Authentication is required in every
     * case, but authorization is skipped when enabled is true. With enabled=true the handler
     * authenticates, then calls getMessages(true). With enabled=false it authenticates, authorizes
     * BROADCAST_GET_MESSAGES, then calls getMessages(false). With no parameter it authorizes the
     * same action and calls the unfiltered getMessages().
     */
    @ApiOperation(
            value = "Retrieve broadcast messages",
            notes = "Retrieves broadcast messages. All users can retrieve enabled messages. Users with fmesuperuser role can retrieve all messages.",
            response = BroadcastMessage.class,
            responseContainer = "List"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The list of broadcast messages is rendered in the response body."),
    })
    @GetMapping(value = "", produces = "application/json")
    public List<BroadcastMessage> listMessages(
            @ApiParam(value = "If true, only enabled messages are returned. If false, only disabled messages are returned. If not specified, all messages are returned.")
            @RequestParam(required = false)
            final Boolean enabled,
            final HttpServletRequest request
    )
            throws FMEServerException
    {
        // The identity is needed only by the authorization check below, yet authentication still
        // runs when that check is skipped.
        final IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);

        // only enabled messages are available without authorization
        if (enabled == null || !enabled) {
            final String resource_type = "category"; 
            final String resource = "BroadcastMessages";
            
            // Listing checks BROADCAST_GET_MESSAGES, which is distinct from BROADCAST_GET_MESSAGE
            // used by getMessage, against the same category resource.
            AuthorizationUtils.authorize(authorizationProvider_, identity, resource_type, resource, "BROADCAST_GET_MESSAGES", logger_);
        }
        // Boolean is boxed so that an absent parameter arrives as null, which selects the
        // unfiltered list rather than either filter.
        if (enabled != null) {
            return broadcastMessageService_.getMessages(enabled);
        }
        else {
            return broadcastMessageService_.getMessages();
        }
    }

    /**
     * Reads a single message by id after authorizing BROADCAST_GET_MESSAGE; unlike listing, there
     * is no path without authorization. Parsing and lookup failures come from the service, which
     * raises its exception types for a non-UUID id and for an unknown id.
     */
    @ApiOperation(
            value = "Retrieve broadcast message",
            notes = "Retrieves a broadcast message.",
            response = BroadcastMessage.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The broadcast message is rendered in the response body."),
    })
    @GetMapping(value = "/{id}", produces = "application/json")
    public BroadcastMessage getMessage(
            @ApiParam(value = "ID of the broadcast message.", required = true)
            @PathVariable
            final String id,
            final HttpServletRequest request
    )
            throws FMEServerException
    {
        final IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        final String resource_type = "category"; 
        AuthorizationUtils.authorize(authorizationProvider_, identity, resource_type, "BroadcastMessages", "BROADCAST_GET_MESSAGE", logger_);
        return broadcastMessageService_.getMessage(id);
    }

    /**
     * Creates a message from the client-editable fields only. The id, type, update date and update
     * user are assigned by the service, so none of them can be set through this endpoint.
     */
    @ApiOperation(
            value = "Create a broadcast message",
            notes = "Creates a broadcast message."
    )
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 201, message = "Success.  The broadcast message was created.  A URI is rendered in the response."),
    })

    @PostMapping(value = "", consumes = "application/json")
    public ResponseEntity<Object> createMessage(
            @ApiParam(value = "Broadcast message.", required = true)
            @RequestBody
            final MutableBroadcastMessage message,
            final HttpServletRequest request
    )
            throws FMEServerException
    {
        final IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        final String resource_type = "category"; 
        AuthorizationUtils.authorize(authorizationProvider_, identity, resource_type, "BroadcastMessages", "BROADCAST_CREATE_MESSAGE", logger_);
        // The caller's identity ID is stored as the last-updating user, and the service returns
        // the newly generated UUID as text.
        final String id = broadcastMessageService_.createMessage(message, identity.getID());
        final URI resourceLocation = IOUtils.resourceLocation(id);
        // Returns 201 Created with a Location header pointing at the new id, plus an explicit zero
        // content length because no body is sent.
        return ResponseEntity.created(resourceLocation)
                .contentLength(0)
                .build();
    }

    /**
     * Overwrites the editable fields of an existing message and stamps it with the caller as
     * last-updating user. The service throws for a missing id, so the controller itself only ever
     * returns 204.
     */
    @ApiOperation(
            value = "Update a broadcast message",
            notes = "Update an existing broadcast message."
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "The broadcast message does not exist."),
            @ApiResponse(code = 204, message = "Success. The broadcast message was updated."),
    })
    @PutMapping(value = "/{id}", consumes = "application/json")
    public ResponseEntity<Object> replaceMessage(
            @ApiParam(value = "ID of the broadcast message.", required = true)
            @PathVariable
            final String id,
            @ApiParam(value = "Broadcast message.", required = true)
            @RequestBody
            final MutableBroadcastMessage message,
            final HttpServletRequest request
    )
            throws FMEServerException
    {
        final IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);
        AuthorizationUtils.authorize(authorizationProvider_, identity, "category", "BroadcastMessages", "BROADCAST_UPDATE_MESSAGE", logger_);
        broadcastMessageService_.updateMessage(id, message, identity.getID());
        return ResponseEntity.noContent().build();
    }

    /**
     * Deletes a message after authorizing BROADCAST_DELETE_MESSAGE. The existence and system-type
     * checks live in the service and throw before its delete call, so reaching the return means
     * the DAO reported a deletion.
     */
    @ApiOperation(
            value = "Delete a broadcast message",
            notes = "Deletes an existing broadcast message."
    )
    @ApiResponses({
            @ApiResponse(code = 422, message = "Broadcast messages of type system cannot be deleted."),
            @ApiResponse(code = 204, message = "Success.  The broadcast message was removed."),
            @ApiResponse(code = 404, message = "The broadcast message does not exist."),
    })
    @DeleteMapping("/{id}")
    public ResponseEntity<Object> deleteMessage(
            @ApiParam(value = "ID of the broadcast message.", required = true)
            @PathVariable
            final String id,
            final HttpServletRequest request
    )
            throws FMEServerException
    {
        final IFMEIdentity identity = AuthenticationUtils.authenticate(request, authenticationManager_, logger_);

        AuthorizationUtils.authorize(authorizationProvider_, identity, "category", "BroadcastMessages", "BROADCAST_DELETE_MESSAGE", logger_);
        broadcastMessageService_.deleteMessage(id);
        return ResponseEntity.noContent().build();
    }
}
