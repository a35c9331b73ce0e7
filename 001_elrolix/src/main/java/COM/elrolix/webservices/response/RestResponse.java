/*
 * Holds the top-level RestResponseElement objects of an answer and writes them into an
 * IServiceResponse. serialize adds the request URI node first, then lets RestResponseElement.group
 * turn the elements into nodes, merging repeated types into lists and adding the token to every
 * URI. The nodes are then added in the order their types first appear.
 */
package COM.elrolix.webservices.response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import COM.elrolix.web.marshaling.writer.IServiceResponse;

/**
 * The elements of a REST answer, written into a service response as its top-level nodes
 * (elements of a repeated type as one list). Given the request's URI, the response also gets it as
 * the node "requestURI"; given the caller's token, every element URI carries it.
 */
public class RestResponse {
	private final String uri_;
	private final String token_;
	private final List<RestResponseElement> elements_ = new ArrayList<RestResponseElement>();

	public RestResponse() {
		this(null, null);
	}

	public RestResponse(String uri, String token) {
		uri_ = uri;
		token_ = token;
	}

	public void addElement(RestResponseElement element) {
		elements_.add(element);
	}

	/**
	 * Adds the elements to the response. The elements stay as they are, so the same answer can be
	 * written into several responses.
	 */
	public void serialize(IServiceResponse response) throws ServiceResponseException {
		if (uri_ != null) {
			response.addNode("requestURI", uri_);
		}
		// A new map on each call, so a second serialize starts from the elements again; the
		// LinkedHashMap keeps the types in first-seen order.
		Map<String, Object> nodes = new LinkedHashMap<String, Object>();
		RestResponseElement.group(nodes, elements_, token_);
		for (Map.Entry<String, Object> ent : nodes.entrySet()) {
			response.addNode(ent.getKey(), ent.getValue());
		}
	}
}
