/*
 * Maps an UnsupportedOperationException to 501 Not Implemented, with its HTML-escaped localized
 * message as a BaseResponseNode body.
 */
package COM.elrolix.webservices.fmerest.v2.library.except.mappers;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

import com.sun.jersey.api.client.ClientResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class UnsupportedExceptionWrapper implements ExceptionMapper<UnsupportedOperationException> {
	@Override
	public Response toResponse(UnsupportedOperationException exception) {
			Logger.getLogger(RuntimeExceptionMapper.class.getName()).log(Level.FINE, "Uncaught UnsupportedException", exception);
			String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
			// The 501 status constant comes from the Jersey client's ClientResponse.Status, which
			// Response.status accepts as a status type.
			return Response.status(ClientResponse.Status.NOT_IMPLEMENTED).entity(new BaseResponseNode(exceptionMessage)).build();
	}
}
