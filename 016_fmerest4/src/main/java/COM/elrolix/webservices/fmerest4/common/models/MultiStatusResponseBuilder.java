/*
 * Collects the outcome of each operation in a batch request and turns them into one response once
 * all are recorded. Callers call the add methods for each operation, then buildResponse. The two
 * lists and the failure flag are the state shared between the add methods and buildResponse.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest4.common.except.FMEServerExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Encompasses the information necessary to provide a response with an HTTP
 * status code of 207 - Multi-Status.
 */
public class MultiStatusResponseBuilder
{
    /* The status for each operation that was attempted. */
    private final List<AbstractOperationStatus> statuses_ = new ArrayList<>();

    /* The entities included in the response. */
    private final List<Object> entities_ = new ArrayList<>();

    /* A flag that indicates whether or not operations failed. */
    private boolean hasFailures_ = false;

    public ResponseEntity buildResponse()
    {
        if (hasFailures_)
        {
            // A lone failure is reported as an ordinary error rather than 207: for example, one
            // addFMEServerException with a NOT_FOUND type gives 404 with its message in an
            // ErrorResponse.
            if (statuses_.size() == 1)
            {
                var status = statuses_.get(0);
                if (status instanceof FailedOperationStatus)
                {
                    var failure = (FailedOperationStatus) status;
                    return ResponseEntity.status(failure.status)
                            .body(new ErrorResponse(failure.message));
                }
                else
                {
                    return ResponseEntity.status(status.status).build();
                }
            }

            // With two or more statuses and any failure, the body lists every status, successes
            // included, under 207.
            return ResponseEntity.status(HttpStatus.MULTI_STATUS).body(statuses_);
        }

        // When all operations succeeded, the result is 204 if no entity was recorded, as after
        // addSuccess(name) or addSuccess(name, null), and otherwise 200 with the entities in
        // order.
        if (entities_.isEmpty())
        {
            return ResponseEntity.noContent().build();
        }

        return ResponseEntity.ok(entities_);
    }

    public void addSuccess(String operationName, Object entity)
    {
        statuses_.add(new SuccessOperationStatus(operationName, entity));

        if (entity != null)
        {
            entities_.add(entity);
        }
    }

    public void addSuccess(String operationName)
    {
        statuses_.add(new SuccessOperationStatus(operationName));
    }

    public void addFailure(String operationName, HttpStatus status, String message)
    {
        statuses_.add(new FailedOperationStatus(operationName, status, message));
        // Setting the flag is what routes buildResponse into the failure branches.
        hasFailures_ = true;
    }

    public void addFMEServerException(String operationName, FMEServerException e)
    {
        statuses_.add(new FailedOperationStatus(operationName,
                FMEServerExceptionHandler.map(e.getExceptionType()), e.getLocalizedMessage()));
        hasFailures_ = true;
    }
}
