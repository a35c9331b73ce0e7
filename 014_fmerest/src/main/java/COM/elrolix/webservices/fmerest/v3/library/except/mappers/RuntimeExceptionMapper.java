/*
 * JAX-RS provider for RuntimeFMEServerException. It asks the resource context for the
 * FMEServerExceptionMapper and hands it the unwrapped cause, so wrapped and unwrapped exceptions
 * get the same status mapping. When no mapper is obtained, it logs at FINE and answers 500 with
 * the escaped message of the wrapper.
 */
package COM.elrolix.webservices.fmerest.v3.library.except.mappers;

import COM.elrolix.webservices.fmerest.v3.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import com.sun.jersey.api.core.ResourceContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class RuntimeExceptionMapper implements ExceptionMapper<RuntimeFMEServerException> {
    /**
     * Injected by the runtime and used only to obtain the FMEServerExceptionMapper instance.
     */
    @Context
    private ResourceContext context;

    public Response toResponse(RuntimeFMEServerException exception) {
        // Delegate to the FME Server exception mapper when the resource context provides one
        FMEServerExceptionMapper mapper = context.getResource(FMEServerExceptionMapper.class);
        if (mapper != null) {
            return mapper.toResponse(exception.getFMEServerException());
        }
        else {
            Logger
                .getLogger(RuntimeExceptionMapper.class.getName())
                .log(Level.FINE, "Uncaught RuntimeException", exception);
            // Same escaping and body shape as the other mappers, so a client sees one error format
            // whichever branch runs.
            final String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
            return Response
                    .status(Status.INTERNAL_SERVER_ERROR)
                    .entity(new BaseResponseNode(exceptionMessage))
                    .build();
        }
    }
}
