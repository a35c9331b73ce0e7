/*
 * JAX-RS provider for WebApplicationException: it logs the exception at FINE and rebuilds the
 * exception's own response with the HTML-escaped message as a base response node body.
 */
package COM.elrolix.webservices.fmerest.v3.library.except.mappers;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {

    public Response toResponse(WebApplicationException exception) {
        Logger
            .getLogger(WebApplicationExceptionMapper.class.getName())
            .log(Level.FINE, "Uncaught Exception", exception);
        final String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
        // fromResponse copies the status and headers, such as a 401 with its challenge headers;
        // the entity set next replaces any body the exception carried.
        return Response
                .fromResponse(exception.getResponse())
                .entity(new BaseResponseNode(exceptionMessage))
                .build();
    }

}
