package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.BaseResponseNode;

/**
 * Public 400 Bad Request; the package-private base class builds the response.
 */
@SuppressWarnings ("serial")
public class BadRequestException extends AbstractBadRequestException {

	/**
	 * A very high level exception, no response data is emitted.
	 */
	public BadRequestException() {
	}
	
	/**
	 * Constructor that allows a human-readable message to be sent as part of the
	 * response concisely describing the reason for the error.
	 */
	public BadRequestException(String sMessage) {
		// The message becomes the 400 response body.
		super(new BaseResponseNode(sMessage));
	}
}
