/*
 * 400 Bad Request exception: no argument gives an empty body, and a message is wrapped in a base
 * response node.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.BaseResponseNode;

public class BadRequestException extends AbstractBadRequestException {

	public BadRequestException() {
		super();
	}
	
	public BadRequestException(String sMessage) {
		super(new BaseResponseNode(sMessage));

	}
}
