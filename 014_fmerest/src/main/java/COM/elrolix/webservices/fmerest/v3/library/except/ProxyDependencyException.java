/*
 * Answered as 409 Conflict with a node holding the message, what failed, and an HTTP status code.
 */
package COM.elrolix.webservices.fmerest.v3.library.except;

import COM.elrolix.webservices.fmerest.v3.library.except.response.HTTPCentricResponseNode;

public class ProxyDependencyException extends AbstractConflictException {

	public ProxyDependencyException(String sMessage, String sWhat,
			int nStatusCode) {
		super(
				new HTTPCentricResponseNode(sMessage, sWhat, nStatusCode)
		);
	}

}
