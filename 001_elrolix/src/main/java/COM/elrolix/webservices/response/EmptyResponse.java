/*
 * Sends only a status, with an empty body. It has no serializer, and send never builds the
 * document, so added nodes are never resolved.
 */
package COM.elrolix.webservices.response;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * A response without a body: only its status reaches the client (204 No Content unless set).
 * Nodes added to it are dropped when it is sent; a status set is applied to the servlet response
 * at once.
 */
public class EmptyResponse extends AbstractServiceResponse {
	private final HttpServletResponse response_;

	public EmptyResponse(HttpServletResponse response) {
		super(null, null);
		response_ = response;
		// Calls the base setter, so construction stores 204 without yet touching the servlet
		// response.
		super.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	@Override
	public String getType() {
		return "empty";
	}

	@Override
	public void setStatus(int statusCode) {
		super.setStatus(statusCode);
		// Also pushed at once to the response given at construction, which need not be the one
		// send receives.
		response_.setStatus(statusCode);
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		resp.setStatus(getStatus());
		resp.setContentLength(0);
	}
}
