/*
 * Enumerates the HTTP methods; for a name not listed, such as PATCH, valueOf throws
 * IllegalArgumentException.
 */
package COM.elrolix.webservices.request;

/**
 * The HTTP request methods, named as HttpServletRequest.getMethod() returns them, so valueOf
 * accepts a method name as the servlet container reports it.
 */
public enum RequestMethod {
	GET,
	PUT,
	POST,
	DELETE,
	HEAD,
	OPTIONS,
	TRACE
}
