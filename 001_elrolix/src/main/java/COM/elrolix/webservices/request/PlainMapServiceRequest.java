/*
 * Marks a factory-built map request as coming from a plain text body; its map holds a single pair,
 * and it reports FORM as its format.
 */
package COM.elrolix.webservices.request;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose plain text body is the map's one value, under the factory's default key.
 * Made by {@link MapServiceRequestFactory}.
 */
public class PlainMapServiceRequest extends AbstractMapServiceRequest {

	/**
	 * Package-private, so only the factory builds it, and only once a default key has been set.
	 */
	PlainMapServiceRequest(HttpServletRequest req, Map<String, String> values, Map<String, String> mapTags) {
		super(req, values, mapTags);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.FORM;
	}
}
