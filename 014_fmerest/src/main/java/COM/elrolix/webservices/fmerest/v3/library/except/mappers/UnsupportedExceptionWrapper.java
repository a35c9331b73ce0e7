/*
 * JAX-RS provider that answers any UnsupportedOperationException with 501 Not Implemented, putting
 * its HTML-escaped message in a base response node after logging it at FINE.
 */
package COM.elrolix.webservices.fmerest.v3.library.except.mappers;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

import com.sun.jersey.api.client.ClientResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.lang.StringEscapeUtils;

@Provider
public class UnsupportedExceptionWrapper implements ExceptionMapper<UnsupportedOperationException> {

	public Response toResponse(UnsupportedOperationException exception) {
		// Logs under the RuntimeExceptionMapper logger name, so logging settings for that class
		// also govern these entries.
		Logger
			.getLogger(RuntimeExceptionMapper.class.getName())
			.log(Level.FINE, "Uncaught UnsupportedException", exception);
	    final String exceptionMessage = StringEscapeUtils.escapeHtml(exception.getLocalizedMessage());
		return Response
				.status(ClientResponse.Status.NOT_IMPLEMENTED)
				.entity(new BaseResponseNode(exceptionMessage))
				.build();
	}

}
