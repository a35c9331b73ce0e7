/*
 * Serves the REST endpoints under /queues that read, list, create, replace and delete queues.
 * Every handler first calls authorizationService_.authorizeCategory with the
 * "ConfigurationControl" category and its own operation key, and only then delegates to
 * QueueService. Request models are turned into service types through toService, and service Queue
 * objects come back through QueueResponse.fromService. Spring checks the limit and offset bounds
 * and the @Valid request bodies before a handler body runs, because the class is marked
 * @Validated.
 */
package COM.elrolix.webservices.fmerest4.queues.controllers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.services.queues.QueueService;
import COM.elrolix.fmeserver.services.security.AuthorizationService;
import COM.elrolix.webservices.fmerest4.common.utils.ControllerUtils;
import COM.elrolix.webservices.fmerest4.queues.models.NewQueueRequest;
import COM.elrolix.webservices.fmerest4.queues.models.QueuePage;
import COM.elrolix.webservices.fmerest4.queues.models.QueueResponse;
import COM.elrolix.webservices.fmerest4.queues.models.UpdateQueueRequest;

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
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web API controller for FME Server queues.
 */
@RestController
@RequestMapping("/queues")
@Api(tags = { "queues" } )
@Validated
public class QueuesController {

    // Checks permissions; it is consulted at the start of every handler, before any queue data is
    // read or changed.
    private final AuthorizationService authorizationService_;
    // Does all the queue storage and lookup; this controller only converts models and shapes
    // responses.
    private final QueueService queueService_;

    // Both collaborators come in through the constructor and are kept for the controller's
    // lifetime.
    public QueuesController(final AuthorizationService authorizationService, final QueueService queueService) {
        authorizationService_ = authorizationService;
        queueService_ = queueService;
    }

    @ApiOperation(
            value = "Retrieve a queue",
            notes = "Retrieves a queue",
            response = QueueResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "The queue does not exist."),
            @ApiResponse(code = 200, message = "Success. The queue is rendered in the response body.")
    })
    @GetMapping(value = "/{name}", produces = "application/json")
    public QueueResponse getQueue(
            @ApiParam("Name of the queue")
            @PathVariable
                    String name) throws FMEServerException {

        // The authorization call comes before the lookup, so the queue is fetched only once the
        // check has returned.
        authorizationService_.authorizeCategory("ConfigurationControl", "JR_GETTAG");
        // Converts the service Queue into the response model that is serialized as JSON.
        return QueueResponse.fromService(queueService_.getQueue(name));
    }

    @ApiOperation(
            value = "Retrieve queues",
            notes = "Retrieve all queues",
            response = QueuePage.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success. The list of queues is rendered in the response body.")
    })
    @GetMapping(produces = "application/json")
    public QueuePage getQueues(
            @ApiParam(value = "Specifies the maximum number of results to return, which is useful for iterative results paging.  If specified, 'offset' must also be specified.")
            @Min(value = 0, message = "{LimitMinimumZero}")
            @Max(value = 1000, message = "{LimitMaximum}")
            @RequestParam(defaultValue = "100")
                    long limit,
            @ApiParam(value = "Specifies the offset to start the result, which is useful for iterative results paging. An offset of 0 will return results starting from the first entry.  If specified, 'limit' must also be specified.")
            @Min(value = 0, message = "{OffsetMinimum}")
            @RequestParam(defaultValue = "0")
                    long offset) throws FMEServerException {

        // At this point limit is already checked to be within 0 to 1000 (default 100) and offset
        // to be at least 0 (default 0).
        authorizationService_.authorizeCategory("ConfigurationControl", "JR_GETALLTAGS");
        // Asks the service only for the requested slice. For example, limit 100 with offset 200
        // requests up to 100 queues starting at the 201st entry.
        List<QueueResponse> queues = queueService_.getStandardQueues(limit, offset).stream()
                .map(QueueResponse::fromService)
                .collect(Collectors.toList());
        // The total comes from a separate call, so it reports all standard queues rather than the
        // size of the slice. With 250 queues, limit 100 and offset 200 give 50 items and a total
        // of 250.
        long totalCount = queueService_.getNumStandardQueues();

        // Echoes limit and offset back with the page so clients can work out the next request.
        return new QueuePage(queues, totalCount, limit, offset);
    }

    @ApiOperation(
            value = "Create a new queue",
            notes = "Creates a new queue"
    )
    @ApiResponses({
            @ApiResponse(code = 422, message = "Some or all of the input parameters are invalid."),
            @ApiResponse(code = 409, message = "The queue already exists."),
            @ApiResponse(code = 201, message = "The new queue was created.")
    })
    @PostMapping
    public ResponseEntity<Object> createQueue(
            @Valid @RequestBody NewQueueRequest newQueue) throws FMEServerException {

        // Spring has already validated the body through @Valid, so name is not blank and priority
        // is within 1 to 10 here.
        authorizationService_.authorizeCategory("ConfigurationControl", "JR_ADDTAG");
        queueService_.createStandardQueue(newQueue.toService());
        // The created response is built from the request's name, which is the same key used later
        // in /queues/{name}.
        return ControllerUtils.createdResponse(newQueue.name);
    }

    @ApiOperation(
            value = "Replace a queue",
            notes = "Replaces a queue."
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "The queue does not exist."),
            @ApiResponse(code = 204, message = "The queue was updated.")
    })
    @PutMapping("/{name}")
    public ResponseEntity<Object> replaceQueue(
            @ApiParam(value = "Name of the queue")
            @PathVariable
                    String name,
            @Valid @RequestBody UpdateQueueRequest updateQueue) throws FMEServerException {

        // The queue is identified only by the path name, and UpdateQueueRequest has no name field,
        // so this call cannot rename a queue.
        authorizationService_.authorizeCategory("ConfigurationControl", "JR_UPDATETAG");
        queueService_.updateStandardQueue(name, updateQueue.toService());
        // A successful replacement returns no body.
        return ControllerUtils.noContentResponse();
    }

    @ApiOperation(
            value = "Delete a queue",
            notes = "Delete a queue"
    )
    @ApiResponses({
            @ApiResponse(code = 404, message = "The queue does not exist."),
            @ApiResponse(code = 204, message = "The queue was deleted.")
    })
    @DeleteMapping("/{name}")
    public ResponseEntity<Object> deleteQueue(
            @ApiParam(value = "Name of the queue")
            @PathVariable
                    String name) throws FMEServerException {

        authorizationService_.authorizeCategory("ConfigurationControl", "JR_REMOVETAG");
        // Deletion is also addressed by the path name, and the response carries no body.
        queueService_.deleteQueue(name);
        return ControllerUtils.noContentResponse();
    }
}
