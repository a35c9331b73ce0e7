/*
 * Marks a factory-built map request as coming from an XML body, whose root element the factory has
 * already unwrapped and flattened to text.
 */
package COM.elrolix.webservices.request;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose XML body is the map: the document element's children, by name, with their text.
 * Made by {@link MapServiceRequestFactory}.
 */
public class XMLMapServiceRequest extends AbstractMapServiceRequest {

	/**
	 * Package-private, so only the factory builds it.
	 */
	XMLMapServiceRequest(HttpServletRequest req, Map<String, String> values, Map<String, String> mapTags) {
		super(req, values, mapTags);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.XML;
	}
}
