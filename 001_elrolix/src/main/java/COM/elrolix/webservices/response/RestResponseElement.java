/*
 * Models one REST element and turns it into the plain values, maps and lists a service response
 * holds. Setters fill the fields; toNode returns either the bare value or an ordered map. group is
 * used here for children and by RestResponse for top-level elements, merging elements of one type
 * into a GroupList. withToken appends the caller's token to each URI as the tree is built.
 */
package COM.elrolix.webservices.response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a REST response, of a type (its node name) with an optional name, description,
 * URI, value, properties and child elements. An element holding nothing but a value is written as
 * that value; any other is written as an object holding "name", "description", "uri", "value",
 * its properties and its children grouped by type (a list where a type repeats).
 */
public class RestResponseElement {
	private final String type_;
	private String uri_;
	private String name_;
	private String description_;
	private Object value_;
	/**
	 * Kept apart from value_ so a value set to null still counts as set and is written.
	 */
	private boolean hasValue_ = false;
	private final Map<String, Object> properties_ = new LinkedHashMap<String, Object>();
	private final List<RestResponseElement> children_ = new ArrayList<RestResponseElement>();

	public RestResponseElement(String type) {
		this(type, null);
	}

	public RestResponseElement(String type, String uri) {
		type_ = type;
		uri_ = uri;
	}

	public void setName(String name) {
		name_ = name;
	}

	public void setDescription(String description) {
		description_ = description;
	}

	public void setURI(String uri) {
		uri_ = uri;
	}

	public void setValue(Object value) {
		value_ = value;
		hasValue_ = true;
	}

	public void setProperty(String name, Object value) {
		properties_.put(name, value);
	}

	public void addChild(RestResponseElement child) {
		children_.add(child);
	}

	String getType() {
		return type_;
	}

	/**
	 * The element as a response node; a token, if given, is added to every URI as its "token"
	 * parameter so that the links work for the same caller.
	 */
	Object toNode(String token) {
		// Bare only when nothing else is set: setValue(5) alone yields 5, but adding setName("n")
		// yields {"name": "n", "value": 5}.
		if (hasValue_ && uri_ == null && name_ == null && description_ == null && properties_.isEmpty() && children_.isEmpty()) {
			return value_;
		}
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		if (name_ != null) {
			node.put("name", name_);
		}
		if (description_ != null) {
			node.put("description", description_);
		}
		if (uri_ != null) {
			node.put("uri", withToken(uri_, token));
		}
		if (hasValue_) {
			node.put("value", value_);
		}
		// Properties come after the fixed keys and replace any of the same name, e.g. a property
		// "uri" replaces the element URI.
		node.putAll(properties_);
		// Children come last, so a child type equal to a key already there, such as "name", joins
		// it in a GroupList because containsKey is true.
		group(node, children_, token);
		return node;
	}

	/**
	 * Adds the elements to the node by type: one element of a type as its node, more as a list.
	 */
	@SuppressWarnings("unchecked")
	static void group(Map<String, Object> node, List<RestResponseElement> elements, String token) {
		for (RestResponseElement el : elements) {
			Object child = el.toNode(token);
			// The first element of a type is stored as its node; the second turns the entry into a
			// GroupList holding both. Types a, b, a give {a: [a1, a2], b: b1}.
			if (!node.containsKey(el.getType())) {
				node.put(el.getType(), child);
			} else {
				Object prior = node.get(el.getType());
				List<Object> list;
				// Testing for GroupList, not List, keeps the next element from being appended into
				// a list that was an element's own value.
				if (prior instanceof GroupList) {
					list = (List<Object>) prior;
				} else {
					list = new GroupList();
					list.add(prior);
					node.put(el.getType(), list);
				}
				list.add(child);
			}
		}
	}

	private static String withToken(String uri, String token) {
		if (token == null || token.isEmpty()) {
			return uri;
		}
		// "/jobs" with token t gives "/jobs?token=t"; "/jobs?x=1" gives "/jobs?x=1&token=t". A
		// null or empty token leaves the URI unchanged.
		return uri + (uri.indexOf('?') < 0 ? '?' : '&') + "token=" + token;
	}

	/**
	 * The list made for elements of a repeated type, told apart from a list given as a value.
	 */
	private static class GroupList extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;
	}
}
