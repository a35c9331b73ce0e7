/*
 * JAX-RS provider that turns an FMEServerException into a response. The exception's type picks the
 * status code, the exception is logged at FINE, and its localized message is HTML-escaped and
 * wrapped in a base response node. RuntimeExceptionMapper also calls it for wrapped exceptions.
 */
package COM.elrolix.webservices.fmerest.v3.library.except.mappers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider

public class FMEServerExceptionMapper implements ExceptionMapper<FMEServerException> {

    public Response toResponse(FMEServerException exception) {
        final int status;
        // For example, AUTHORIZATION maps to 403 and COMMUNICATION to 503, and
        // UNPROCESSABLE_REQUEST uses the raw code 422.
        switch (exception.getExceptionType()) {
            case AUTHENTICATION:
                status = Status.UNAUTHORIZED.getStatusCode();
                break;
            case AUTHORIZATION:
                status = Status.FORBIDDEN.getStatusCode();
                break;
            case COMMUNICATION:
                status = Status.SERVICE_UNAVAILABLE.getStatusCode();
                break;
            case GENERAL:
                status = Status.INTERNAL_SERVER_ERROR.getStatusCode();
                break;
            case CONFLICT:
                status = Status.CONFLICT.getStatusCode();
                break;
            case UNPROCESSABLE_REQUEST:
                status = 422;
                break;
            case NOT_FOUND:
                status = Status.NOT_FOUND.getStatusCode();
                break;
            // Any type not listed above falls back to 500.
            default: {
                status = Status.INTERNAL_SERVER_ERROR.getStatusCode();
                break;
            }
        }

        Logger
            .getLogger(FMEServerExceptionMapper.class.getName())
            .log(Level.FINE, "Uncaught FMEServerException", exception);
        // HTML escaping keeps the message inert if a client renders it as markup; for example, "<"
        // becomes "&lt;".
        final String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
        return Response.status(status).entity(new BaseResponseNode(exceptionMessage)).build();
    }

}
