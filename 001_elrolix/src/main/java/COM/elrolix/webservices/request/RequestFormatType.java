/*
 * Lists the input formats a request reports through getType, which tells handlers how the input
 * arrived.
 */
package COM.elrolix.webservices.request;

/**
 * The format of a request's input.
 */
public enum RequestFormatType {
	JSON,
	XML,
	/** form or query parameters */
	FORM,
	/** multipart form data, with files */
	MULTI,
	/** an HTML page (a format extension the REST servlets answer in) */
	HTML
}
