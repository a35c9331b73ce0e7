/*
 * Turns every exception escaping a controller into a JSON error response, choosing the status by
 * testing the exception's class in a fixed order. An FMEServerException, thrown directly or as the
 * cause of an FMEServerRuntimeException, takes its status from its exception type via map.
 * Validation, conversion, body and parameter errors become 400, with field-level validation errors
 * returned as a field-to-message map. Unknown endpoints and methods become 404 and 405. Anything
 * else is logged with its stack trace and answered with a generic 500.
 */
package COM.elrolix.webservices.fmerest4.common.except;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerRuntimeException;
import COM.elrolix.fmeserver.common.MessageConstants;
import COM.elrolix.utility.MessageLogger;
import COM.elrolix.webservices.fmerest4.common.models.BadRequestResponse;
import COM.elrolix.webservices.fmerest4.common.models.ErrorResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintViolationException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;
import org.springframework.web.servlet.NoHandlerFoundException;

@ControllerAdvice
public class GlobalExceptionHandler {

    /**
     * Used both to resolve localized messages by key and to log unhandled exceptions.
     */
    private final MessageLogger logger_;

    public GlobalExceptionHandler(final MessageLogger logger) {
        logger_ = logger;
    }

    /**
     * Registered for Exception, so this is the single handler for every type. Because the checks
     * are instanceof tests, a subclass of a listed type takes the first branch that matches.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResponse> handleException(final Exception ex) {
        // FMEServerException carries its own message and exception type.
        if (ex instanceof FMEServerException) {
            return handleFmeServerException((FMEServerException) ex);
        }

        // Sometimes the FMEServerException will be wrapped by runtime exceptions.
        if (ex instanceof FMEServerRuntimeException) {
            // The runtime wrapper's cause is unwrapped, so the status comes from the inner
            // exception's type as if it had been thrown directly.
            return handleFmeServerException((FMEServerException) ex.getCause());
        }

        // Errors from validation of the incoming parameters.
        if (ex instanceof MethodArgumentNotValidException) {
            final MethodArgumentNotValidException manve = (MethodArgumentNotValidException) ex;
            // Raised when @Valid fails on a request body, e.g. a create with an empty title; each
            // field error contributes one map entry.
            return processBadRequestErrors(manve.getBindingResult().getAllErrors());
        }

        // Errors from constraint violations or an unsupported media type.
        if (ex instanceof ConstraintViolationException
                || ex instanceof HttpMediaTypeNotSupportedException) {
            return processBadRequestError(ex.getLocalizedMessage());
        }

        // Errors from binding of path or request parameters.
        if (ex instanceof MethodArgumentTypeMismatchException) {
            final MethodArgumentTypeMismatchException matme = (MethodArgumentTypeMismatchException) ex;
            // The message is filled with the parameter name and raw value, e.g. GET
            // /broadcast/messages/abc gives name id and value abc, because abc is not a UUID.
            return processBadRequestError(logger_.getMessage(MessageConstants.kResInvalidParamType,
                    new Object[] {matme.getName(), matme.getValue()}));
        }

        // The request body could not be read.
        if (ex instanceof HttpMessageNotReadableException) {
            // Covers bodies Jackson cannot parse, including malformed JSON and a severity string
            // other than info, warn or critical; the fixed message hides parser detail.
            return processBadRequestError(logger_.getMessage(MessageConstants.kResUnreadableMsgBody, new Object[] {}));
        }

        if (ex instanceof NoHandlerFoundException) {
            return new ResponseEntity<>(
                    new ErrorResponse(logger_.getMessage(MessageConstants.kResInvalidEndpoint, new Object[] {})),
                    HttpStatus.NOT_FOUND);
        }

        if (ex instanceof HttpRequestMethodNotSupportedException) {
            return new ResponseEntity<>(
                    new ErrorResponse(logger_.getMessage(MessageConstants.kResInvalidReqMethod, new Object[] {})),
                    HttpStatus.METHOD_NOT_ALLOWED);
        }

        if (ex instanceof MissingServletRequestParameterException) {
            // Places the missing parameter's name in the message.
            return processBadRequestError(logger_.getMessage(MessageConstants.kResMissingParameter, new Object[] {
                    ((MissingServletRequestParameterException) ex).getParameterName()}));
        }

        // Reached only when no branch matched, e.g. the IllegalArgumentException from an enum
        // conversion. The detail goes to the log, and the client sees only a fixed text.
        logger_.error(ex.getLocalizedMessage());
        logger_.logStackTrace(ex);
        return new ResponseEntity<>(
                new ErrorResponse("Internal Server Error"),
                HttpStatus.INTERNAL_SERVER_ERROR);
    }

    private ResponseEntity<ErrorResponse> handleFmeServerException(final FMEServerException e) {
        // The status comes from map and the message from the exception itself, so the throwing
        // code decides both.
        return new ResponseEntity<>(new ErrorResponse(e.getLocalizedMessage()),
                map(e.getExceptionType()));
    }

    /**
     * Build our error response for a bad request.
     *
     * @param msg An error message
     * @return A HTTP response encoding the error
     */
    private ResponseEntity<ErrorResponse> processBadRequestError(final String msg) {
        return new ResponseEntity<>(new ErrorResponse(msg), HttpStatus.BAD_REQUEST);
    }

    /**
     * Build our error response for the case when our validation failed.
     * @param errors A list of the individual input errors.
     * @return The API error response.
     */
    private ResponseEntity<ErrorResponse> processBadRequestErrors(List<ObjectError> errors) {
        // Keyed by field name, so if one field fails two constraints only the last one iterated
        // remains. The default message is the one already interpolated from keys such as
        // {BroadcastMessageTitleNotNull}.
        Map<String, String> errorMap = new HashMap<>();
        for (final ObjectError error : errors) {
            final String fieldName = ((FieldError)error).getField();
            final String errorMessage = error.getDefaultMessage();
            errorMap.put(fieldName, errorMessage);
        }
        return new ResponseEntity<>(
                new BadRequestResponse(
                        "Parameter Validation Failed",
                        errorMap),
                HttpStatus.BAD_REQUEST);
    }

    /**
     * Maps the FME Server exception types to HTTP status types.
     */
    public static HttpStatus map(FMEServerException.FMEServerExceptionType exceptionType) {
        // Each listed type gets its own status, e.g. AUTHORIZATION gives 403, and any type not
        // listed falls to 500.
        switch (exceptionType) {
            case AUTHENTICATION:
                return HttpStatus.UNAUTHORIZED;
            case AUTHORIZATION:
                return HttpStatus.FORBIDDEN;
            case COMMUNICATION:
                return HttpStatus.SERVICE_UNAVAILABLE;
            case CONFLICT:
                return HttpStatus.CONFLICT;
            case UNPROCESSABLE_REQUEST:
                return HttpStatus.UNPROCESSABLE_ENTITY;
            case NOT_FOUND:
                return HttpStatus.NOT_FOUND;
            default:
                return HttpStatus.INTERNAL_SERVER_ERROR;
        }
    }

}
