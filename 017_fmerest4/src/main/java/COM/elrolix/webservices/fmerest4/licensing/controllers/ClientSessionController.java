/*
 * Exposes REST endpoints under /licensing/license/client for checking client sessions out and in,
 * polling their status, listing and reading them, updating their expiry, and reading capabilities.
 * Each handler first calls authorizeCategory with the ClientLicensing category and its own action
 * name, and only then calls ClientSessionService. Request models are converted into service
 * objects on the way in, and service results into response models on the way out. The three
 * collaborators are fixed at construction and shared by all requests. Checkout returns a session
 * id, which the status, checkin, sessions/{id} and update endpoints then take as their path
 * variable.
 */
package COM.elrolix.webservices.fmerest4.licensing.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.licensing.ClientSessionService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.fmeserver.services.security.authentication.AuthenticatedUser;
import COM.elrolix.webservices.fmerest4.common.utils.IOUtils;
import COM.elrolix.webservices.fmerest4.licensing.models.ClientSessionCapability;
import COM.elrolix.webservices.fmerest4.licensing.models.ClientSessionCheckout;
import COM.elrolix.webservices.fmerest4.licensing.models.ClientSessionPage;
import COM.elrolix.webservices.fmerest4.licensing.models.ClientSessionResponse;
import COM.elrolix.webservices.fmerest4.licensing.models.ClientSessionStatus;
import COM.elrolix.webservices.fmerest4.licensing.models.NewClientSessionRequest;
import COM.elrolix.webservices.fmerest4.licensing.models.UpdateClientSessionRequest;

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
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Validated on the class is what makes Spring check the Min and Max constraints on plain method
 * parameters such as limit and offset; Valid alone covers only request bodies.
 */
@RestController
@RequestMapping("/licensing/license/client")
@Api(tags = {"licensing"})
@Validated
public class ClientSessionController {
    // Supplies the caller's name, which checkout records as the last-updated user of the new
    // session.
    private final AuthenticatedUser authenticatedUser_;
    private final AuthorizationService authorizationService_;
    private final ClientSessionService clientSessionService_;

    public ClientSessionController(AuthenticatedUser authenticatedUser, AuthorizationService authorizationService, ClientSessionService broadcastMessageService) {
        authenticatedUser_ = authenticatedUser;
        authorizationService_ = authorizationService;
        clientSessionService_ = broadcastMessageService;
    }

    @ApiOperation(value = "Retrieve base capability",
            notes = "Retrieves base capability.",
            response = ClientSessionCapability.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The base capability is rendered in the response body.")
    })
    @GetMapping(value = "/basecapability", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ClientSessionCapability basecapability() throws FMEServerException {
        // Authorization is checked before the service is touched; each endpoint passes its own
        // action name within the shared ClientLicensing category.
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_GET_BASECAPABILITY");
        // The result has to be a single name/value entry, because the Map.Entry overload of
        // fromService is the one that returns a single capability.
        return ClientSessionCapability.fromService(clientSessionService_.getBaseCapability());
    }

    @ApiOperation(value = "Retrieve capabilities",
            notes = "Retrieves capabilities.",
            response = ClientSessionCapability.class,
            responseContainer = "List"
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The list of capabilities is rendered in the response body.")
    })
    @GetMapping(value = "/capabilities", produces = {MediaType.APPLICATION_JSON_VALUE})
    public List<ClientSessionCapability> capabilities() throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_GET_CAPABILITIES");
        // Here the service returns a map, so the List overload turns each entry into one
        // capability; an empty map yields an empty JSON array.
        return ClientSessionCapability.fromService(clientSessionService_.getCapabilities());
    }

     @ApiOperation(value = "Checkout a client session",
            notes = "Checkout a client session.",
            response = ClientSessionCheckout.class
    )
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 201, message = "Success.  The client session was acquired.  A URI is rendered in the response.")
    })
    @PostMapping(value = "/checkout", consumes = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Object> checkout(
            @ApiParam(value = "Client session.", required = true) @Valid @RequestBody NewClientSessionRequest clientSession) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_CHECKOUT");

        // The request becomes an UpdateClientSession stamped with the caller's name as
        // last-updated user. The service returns the session's UUID, which the checkout model
        // wraps.
        ClientSessionCheckout checkout = new ClientSessionCheckout(clientSessionService_.checkout(clientSession.toService(authenticatedUser_.getName())));

        // The id string is turned into a resource URI. ResponseEntity.created sends it as the
        // Location header with status 201, and the body repeats the id for clients that read JSON
        // instead.
        URI resourceLocation = IOUtils.resourceLocationForClientSession(checkout.id.toString());
        return ResponseEntity.created(resourceLocation).body(checkout);
    }

    @ApiOperation(value = "Checkin a client session",
            notes = "Checkin a client session."
    )
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 204, message = "No Content. The client session was committed.")
    })
    @PostMapping(value = "/checkin/{id}", consumes = {MediaType.APPLICATION_FORM_URLENCODED_VALUE})
    public ResponseEntity<Object> checkin(
        @ApiParam(value = "ID of the client session.", required = true) @PathVariable UUID id,
        @ApiParam(value = "Force the checkin. If true all clients will be released and session will expire. If false session will expire " +
            "only if client reference count is zero or less.") @RequestParam(defaultValue = "false") boolean force,
        @ApiIgnore @ApiParam(hidden = true) String key) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_CHECKIN");
        // force is false unless the form sets it. key is an unannotated String, which Spring binds
        // from a request parameter of the same name, and ApiIgnore keeps it out of the generated
        // docs. All three values go to the service unchanged.
        clientSessionService_.checkin(id, force, key);
        return ResponseEntity.noContent().build();
    }

     @ApiOperation(value = "Retrieve status and extend expiry of client session",
            notes = "Retrieves status and extends expiry of client session.",
            response = ClientSessionStatus.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The client session is rendered in the response body.")
    })
    @GetMapping(value = "/status/{id}", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ClientSessionStatus getStatus(
        @ApiParam(value = "ID of the client session.", required = true) @PathVariable UUID id) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_GET_STATUS");
        // The session is looked up by id and mapped to one of three states. The operation's notes
        // describe this call as also extending the session's expiry, so clients poll it to keep a
        // session alive.
        return ClientSessionStatus.fromService(clientSessionService_.getStatus(id));
    }

    @ApiOperation(value="Retrieve client sessions",
            notes="Retrieves client sessions.",
            response=ClientSessionPage.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The list of client sessions is rendered in the response body.")
    })
    @GetMapping(value = "/sessions", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ClientSessionPage getSessions(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
                @Min(value = 0L, message="{LimitMinimumZero}")
                @Max(value = 1000L, message="{LimitMaximum}")
                @RequestParam(defaultValue = "100") long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
                @Min(value = 0L, message="{OffsetMinimum}")
                @RequestParam(defaultValue = "0") long offset
    ) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_GET_SESSIONS");

        // totalCount is read with its own service call, independent of limit and offset, so the
        // page can report a total larger than the entries it carries.
        long totalCount = clientSessionService_.getNumSessions();
        // Each service session goes through ClientSessionResponse.fromService. That mapping throws
        // IllegalArgumentException for an unmapped session or client type, which fails the whole
        // page.
        List<ClientSessionResponse> clientSessions = clientSessionService_.getSessions(limit, offset).stream()
                .map(ClientSessionResponse::fromService)
                .collect(Collectors.toList());

        // limit and offset are echoed back in the page so a caller can step through results. With
        // the defaults, the first request uses offset 0 and limit 100, and the next one uses
        // offset 100.
        return new ClientSessionPage(clientSessions, totalCount, limit, offset);
    }

    @ApiOperation(value = "Retrieve client session",
            notes = "Retrieves a client session.",
            response = ClientSessionResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success.  The client session is rendered in the response body.")
    })
    @GetMapping(value = "/sessions/{id}", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ClientSessionResponse getSession(
            @ApiParam(value = "ID of the license session.", required = true) @PathVariable UUID id) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_GET_SESSION");
        // Same mapping as the list endpoint, applied to one session fetched by id.
        return ClientSessionResponse.fromService(clientSessionService_.getSession(id));
    }

    @ApiOperation(value = "Updates a client session",
            notes = "Updates an existing client session."
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "The client session does not exist."),
            @ApiResponse(code = 204, message = "Success. The client session was updated.")
    })
    @PutMapping(value = "/sessions/{id}", consumes = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<Object> updateSession(
            @ApiParam(value = "ID of the client session.", required = true) @PathVariable UUID id,
            @ApiParam(value = "Client session.", required = true) @Valid @RequestBody UpdateClientSessionRequest licenseSession) throws FMEServerException {
        authorizationService_.authorizeCategory("ClientLicensing", "CLIENTLICENSING_UPDATE_SESSION");
        // Only expirySecondsFromNow is read from the body; the id comes from the path.
        clientSessionService_.updateSession(id, licenseSession.expirySecondsFromNow);
        return ResponseEntity.noContent().build();
    }
}
