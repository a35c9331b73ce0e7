/*
 * Serves static resources from the servlet context for GET requests and rejects every other HTTP
 * method with BAD_REQUEST. The constructor URL-decodes the full request URI once. doGet drops the
 * first path segment to get the resource path and refuses any path holding a .. segment. It then
 * picks a MIME type from the extension and streams the resource under the name after the last
 * slash.
 */
package COM.elrolix.webservices.fmerest.legacy.request;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.fmerest.legacy.RestURITokenizer;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class RestForwardRequest extends RestRequest {

	private String requestFullURI_ = null;

	/**
	 * Forwards the Request
	 * 
	 * @param uriTokenizer
	 *            parsed request URI
	 * @param httpRequest
	 *            request to process
	 * @param parameters
	 *            parameters from the request
	 */
	public RestForwardRequest(RestURITokenizer uriTokenizer,
			HttpServletRequest httpRequest, Map<String, String> parameters) {
		super(uriTokenizer, httpRequest, parameters);
		try {
			// Decoding happens before the .. check in doGet, so a percent-encoded parent segment
			// is seen as .. and rejected.
			requestFullURI_ = URLDecoder.decode(
					httpRequest.getRequestURI(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// never should be called since parameter is UTF-8
		}
	}

	@Override
	protected void doDelete(IServiceResponse response)
			throws FMEWebServiceException {
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418014, new Object[0]));
	}

	@Override
	protected void doGet(IServiceResponse response)
			throws FMEWebServiceException {
		// Cuts from the second slash on, so /ctx/docs/a.html becomes /docs/a.html and the first
		// segment is dropped.
		String resourceURI = requestFullURI_.substring(requestFullURI_
				.indexOf('/', 1));
		if (hasParentSegment(resourceURI)) {
			throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
					"Invalid resource path");
		}
		ServletContext servletContext = helper_.getServletContext();
		String mimetype = getMIMEType(resourceURI);
		helper_.streamResource(
				requestFullURI_.substring(requestFullURI_.lastIndexOf('/') + 1),
				servletContext.getResourceAsStream(resourceURI), mimetype,
				false);
	}

	@Override
	protected void doPost(IServiceResponse response)
			throws FMEWebServiceException {
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418012, new Object[0]));
	}

	@Override
	protected void doPut(IServiceResponse response)
			throws FMEWebServiceException {
		throw new FMEWebServiceException(FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST,
				helper_.getResourceBundle().getMessage(418013, new Object[0]));
	}

	@Override
	protected void validate() throws FMEWebServiceException {
	}

	private boolean hasParentSegment(String resourceURI) {
		// Splits on both forward and back slashes and trims each segment, so /a/ .. /b and a\..\b
		// both count as a parent reference.
		for (String segment : resourceURI.split("[/\\\\]")) {
			if (segment.trim().equals(".."))
				return true;
		}
		return false;
	}

	private String getMIMEType(String resourceURI) {
		String mimetype;
		// Only .html and .htm map to text/html; everything else is sent as
		// application/octet-stream.
		if (resourceURI.endsWith(".html") || resourceURI.endsWith(".htm"))
			mimetype = "text/html";
		else
			mimetype = "application/octet-stream";
		return mimetype;
	}
}
