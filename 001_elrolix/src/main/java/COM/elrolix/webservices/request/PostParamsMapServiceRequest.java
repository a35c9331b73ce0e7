/*
 * Marks a factory-built map request as coming from url-encoded form parameters; the factory has
 * already dropped excluded names and every value after the first.
 */
package COM.elrolix.webservices.request;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A url-encoded form request whose parameters are the map (first value of each).
 * Made by {@link MapServiceRequestFactory}.
 */
public class PostParamsMapServiceRequest extends AbstractMapServiceRequest {

	/**
	 * Package-private, so only the factory builds it.
	 */
	PostParamsMapServiceRequest(HttpServletRequest req, Map<String, String> values, Map<String, String> mapTags) {
		super(req, values, mapTags);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.FORM;
	}
}
