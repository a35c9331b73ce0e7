/*
 * Handles WebApplicationExceptions that no more specific mapper claims. It logs them at FINE and
 * rebuilds the response with the HTML-escaped exception message as the body.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.mappers;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class WebApplicationExceptionMapper implements ExceptionMapper<WebApplicationException> {
	@Override
	public Response toResponse(WebApplicationException exception) {
		Logger.getLogger(WebApplicationExceptionMapper.class.getName()).log(Level.FINE, "Uncaught Exception", exception);
		String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
		// fromResponse keeps the original status and headers, such as ChallengeException's
		// challenge headers, but entity then replaces any body already set, such as a validation
		// node, with a node holding only the message.
		return Response.fromResponse(exception.getResponse()).entity(new BaseResponseNode(exceptionMessage)).build();
	}
}
