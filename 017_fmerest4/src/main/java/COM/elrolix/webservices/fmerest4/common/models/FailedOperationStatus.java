/*
 * Failure outcome for one named item, with an HTTP status and an error message. It can be built
 * directly, or from an FMEServerException, whose exception type GlobalExceptionHandler.map turns
 * into the status and whose localized message becomes the message.
 */
package COM.elrolix.webservices.fmerest4.common.models;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.webservices.fmerest4.common.except.GlobalExceptionHandler;

import io.swagger.annotations.ApiModelProperty;

import org.springframework.http.HttpStatus;

public class FailedOperationStatus extends AbstractOperationStatus
{
  @ApiModelProperty(value = "The error message")
  public final String message;

  public FailedOperationStatus(String name, HttpStatus status, String message)
  {
    super(name, status);
    this.message = message;
  }

  public FailedOperationStatus(String name, FMEServerException e)
  {
    this(name, GlobalExceptionHandler.map(e.getExceptionType()), e.getLocalizedMessage());
  }

  public FailedOperationStatus(String name, FMEServerRuntimeException e)
  {
    // Takes status and message from the runtime exception's cause, not from the wrapper itself.
    this(name, e.getCause());
  }
}
