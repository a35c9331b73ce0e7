/*
 * Maps RuntimeFMEServerException by handing the wrapped FMEServerException to
 * FMEServerExceptionMapper, so the wrapped and unwrapped forms get the same status and body.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.mappers;

import COM.elrolix.webservices.fmerest.v2.library.except.RuntimeFMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import com.sun.jersey.api.core.ResourceContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class RuntimeExceptionMapper implements ExceptionMapper<RuntimeFMEServerException> {
	@Context
	private ResourceContext context;
	
	@Override
	public Response toResponse(RuntimeFMEServerException exception) {
		// The mapper is obtained through Jersey's ResourceContext; if that returns null, the
		// fallback is a 500 carrying the wrapper's escaped message, logged at FINE.
		FMEServerExceptionMapper mapper = context.getResource(FMEServerExceptionMapper.class);
		if (mapper != null) {
			return mapper.toResponse(exception.getFMEServerException());
		} else {
			Logger.getLogger(RuntimeExceptionMapper.class.getName()).log(Level.FINE, "Uncaught RuntimeException", exception);
			String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(new BaseResponseNode(exceptionMessage)).build();
		}
	}
}
