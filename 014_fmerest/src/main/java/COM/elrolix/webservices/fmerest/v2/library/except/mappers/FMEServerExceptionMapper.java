/*
 * Turns an FMEServerException that reaches JAX-RS into a response. The exception type picks the
 * HTTP status, and the HTML-escaped localized message becomes a BaseResponseNode body.
 * RuntimeExceptionMapper calls it as well, for exceptions it unwraps.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.mappers;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class FMEServerExceptionMapper implements ExceptionMapper<FMEServerException> {
	@SuppressWarnings ("deprecation") @Override
	public Response toResponse(FMEServerException exception) {
		int enStatus;
		// Each type maps to a fixed status, so COMMUNICATION yields 503 and UNPROCESSABLE_REQUEST
		// yields the literal 422; GENERAL and any type not listed give 500.
		switch (exception.getExceptionType()) {
			case AUTHENTICATION: enStatus = Response.Status.UNAUTHORIZED.getStatusCode(); break;
			case AUTHORIZATION: enStatus = Response.Status.FORBIDDEN.getStatusCode(); break;
			case COMMUNICATION: enStatus = Response.Status.SERVICE_UNAVAILABLE.getStatusCode(); break;
			case GENERAL: enStatus = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(); break;
			case CONFLICT: enStatus = Response.Status.CONFLICT.getStatusCode(); break;
			case UNPROCESSABLE_REQUEST: enStatus = 422; break;
			case NOT_FOUND: enStatus = Response.Status.NOT_FOUND.getStatusCode(); break;
			default: enStatus = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(); break;
		}
		// Logged only at FINE, which the default java.util.logging level of INFO does not show.
		Logger.getLogger(FMEServerExceptionMapper.class.getName()).log(Level.FINE, "Uncaught FMEServerException", exception);
		// Escaped before going into the body, so "<" in a message is sent as "&lt;".
		String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
		return Response.status(enStatus).entity(new BaseResponseNode(exceptionMessage)).build();
	}
}
