package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import org.springframework.http.HttpStatus;

/**
 * Describes the status of a single failed operation on a single entity.
 */
public class FailedOperationStatus extends AbstractOperationStatus
{
    /**
     * The error message.
     */
    @ApiModelProperty("The error message")
    public final String message;

    /**
     * Package-private, so instances are built inside this package, for example through
     * MultiStatusResponseBuilder.addFailure.
     */
    FailedOperationStatus(String operationName, HttpStatus status, String message)
    {
        super(operationName, status);
        this.message = message;
    }
}
