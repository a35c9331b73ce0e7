package COM.elrolix.webservices.fmerest.v2.library.except;

import COM.elrolix.webservices.fmerest.v2.library.except.response.HTTPCentricResponseNode;

@SuppressWarnings ("serial")
public class ProxyDependencyException extends AbstractConflictException {
	/**
	 * <p> A ProxyDependencyException represents that kind of failure where the 
	 * REST service has proxied an invocation to some other service, and that 
	 * invocation result in an HTTP failure (response status code >= 400) that
	 * is non-fatal to the REST service itself.</p>
	 */
	public ProxyDependencyException(String sMessage, String sWhat, int nStatusCode) {
		// The response is still 409; nStatusCode goes into the body only.
		super(new HTTPCentricResponseNode(sMessage, sWhat, nStatusCode));
	}
}
