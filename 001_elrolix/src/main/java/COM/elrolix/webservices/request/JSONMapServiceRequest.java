/*
 * Marks a factory-built map request as coming from a JSON body; its values are already flattened
 * to text, and only getType sets it apart from the other map requests.
 */
package COM.elrolix.webservices.request;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose JSON object body is the map: values are the members' text (nested objects and lists as JSON text).
 * Made by {@link MapServiceRequestFactory}.
 */
public class JSONMapServiceRequest extends AbstractMapServiceRequest {

	/**
	 * Package-private, so only the factory, which flattens the body, constructs it.
	 */
	JSONMapServiceRequest(HttpServletRequest req, Map<String, String> values, Map<String, String> mapTags) {
		super(req, values, mapTags);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.JSON;
	}
}
