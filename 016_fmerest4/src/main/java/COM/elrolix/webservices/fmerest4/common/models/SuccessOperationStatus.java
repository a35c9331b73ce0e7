package COM.elrolix.webservices.fmerest4.common.models;

import io.swagger.annotations.ApiModelProperty;

import org.springframework.http.HttpStatus;

/**
 * Describes the status of a single successful operation on a single entity.
 */
public class SuccessOperationStatus extends AbstractOperationStatus
{
    /**
     * The associated entity.
     */
    @ApiModelProperty("The associated entity subject to the operation")
    public final Object entity;

    SuccessOperationStatus(String operationName, Object entity)
    {
        super(operationName, HttpStatus.OK);
        this.entity = entity;
    }

    /**
     * The status is always 200 OK. The entity is left null, the same as calling the two-argument
     * constructor with null.
     */
    SuccessOperationStatus(String operationName)
    {
        super(operationName, HttpStatus.OK);
        this.entity = null;
    }
}
