/*
 * Holds the top-level query parameter that overrides the response content type. @PerRequest makes
 * Jersey build a fresh instance for each request, so values never carry over from one request to
 * the next.
 */
package COM.elrolix.webservices.fmerest.v2.resources.core;

import COM.elrolix.webservices.AcceptMIMEAdapterFilter;

import com.sun.jersey.spi.resource.PerRequest;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiParam;

import javax.ws.rs.QueryParam;

@PerRequest
@Api("Top level input parameter")
public class GlobalParams {

	public static final String kParam_AcceptMIMEFormat = "accept";
	public static final String kDocString_AcceptMIMEFormat = "Specifies the response content-type, " +
			"effectively overriding the HTTP 'Accept' header.  Use this parameter when it is not possible " +
			"to control the response format in the 'Accept' header.  NOTE: Not all API calls support all " +
			"possible values for this parameter.  Depending on the nature of the API call in question, " +
			"some MIME types do not apply.  For clarification, refer to the 'Response Content Type' combo box " +
			"for each API operation.";

	/**
	 * Jersey converts the "accept" query value into an AcceptExtension. When the parameter is
	 * absent, the field stays null.
	 */
	@QueryParam(kParam_AcceptMIMEFormat)
	@ApiParam(kDocString_AcceptMIMEFormat)
	public AcceptMIMEAdapterFilter.AcceptExtension format;

} /* class GlobalParams */
