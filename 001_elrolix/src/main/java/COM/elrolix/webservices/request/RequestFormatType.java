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
	MULTI
}
