package COM.elrolix.webservices.fmerest.v3.library.request;

/**
 * Additional HTTP codes not normally part of the HTTP specification, but included
 * in this container.
 */
public class ExtHTTPCodes
{	
	/**
	 * ( WebDAV ) The 422 (Unprocessable Entity) status code means the server
	 * understands the content type of the request entity (hence a
	 * 415(Unsupported Media Type) status code is inappropriate), and the
	 * syntax of the request entity is correct (thus a 400 (Bad Request)
	 * status code is inappropriate) but was unable to process the contained
	 * instructions. For example, this error condition may occur if an XML
	 * request body contains well-formed (i.e., syntactically correct), but
	 * semantically erroneous, XML instructions.
	 */
	public static final int XSC_UNPROCESSABLE_ENTITY = 422;
	
	/**
	 * ( 4.2.1 WebDAV RFC ) The 207 status code is used provide any of a number
	 * of status codes relative to multiple resources. A 207 response MUST
	 * contain a body of type application/xml previously specified in section
	 * 9.2 of RFC4918. The body contains a multistatus element which contains
	 * zero or more response elements, each of which contains information
	 * about an individual resource.
	 */
	public static final int XSC_MULTI_STATUS = 207;
}
