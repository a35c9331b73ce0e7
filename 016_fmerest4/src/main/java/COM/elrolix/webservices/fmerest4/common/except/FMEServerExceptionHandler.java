/*
 * Converts an FMEServerException, thrown directly or wrapped in an FMEServerRuntimeException, into
 * an HTTP response. The body holds the exception's localized message, and the status comes from
 * the exception type. map is public and static, so other code, such as the multi-status builder,
 * picks the same status for the same type.
 */
package COM.elrolix.webservices.fmerest4.common.except;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest4.common.models.ErrorResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class FMEServerExceptionHandler extends ResponseEntityExceptionHandler
{
    @ExceptionHandler(FMEServerException.class)
    public ResponseEntity<ErrorResponse> handleFmeServerException(FMEServerException e)
    {
        var error = new ErrorResponse(e.getLocalizedMessage());
        // For example, an exception of type NOT_FOUND yields 404 with its message as the error
        // body.
        return new ResponseEntity<>(error, map(e.getExceptionType()));
    }

    @ExceptionHandler(FMEServerRuntimeException.class)
    public ResponseEntity<ErrorResponse> handleFmeServerRuntimeException(FMEServerRuntimeException e)
    {
        // Unwraps the cause and reuses the checked-exception path; the cast holds because both
        // FMEServerRuntimeException constructors set an FMEServerException as the cause.
        return handleFmeServerException((FMEServerException) e.getCause());
    }

    public static HttpStatus map(FMEServerException.FMEServerExceptionType exceptionType)
    {
        switch (exceptionType)
        {
            case AUTHENTICATION:
            {
                return HttpStatus.UNAUTHORIZED;
            }
            case AUTHORIZATION:
            {
                return HttpStatus.FORBIDDEN;
            }
            case COMMUNICATION:
            {
                return HttpStatus.SERVICE_UNAVAILABLE;
            }
            case CONFLICT:
            {
                return HttpStatus.CONFLICT;
            }
            case UNPROCESSABLE_REQUEST:
            {
                return HttpStatus.UNPROCESSABLE_ENTITY;
            }
            case NOT_FOUND:
            {
                return HttpStatus.NOT_FOUND;
            }
            // Any type not listed above falls back to 500.
            default:
            {
                return HttpStatus.INTERNAL_SERVER_ERROR;
            }
        }
    }
}
