/*
 * Builds a response document node by node and turns it into a tree of plain values only when it is
 * sent. Handlers add whole nodes, add children under a named node, or merge an object's properties
 * in as top-level nodes. Subclasses call document or documentToSend from send and write the tree
 * in their own format. resolve does the conversion recursively and is also used early by parent
 * and mergeProperties, which need a bean's tree at once. The status starts at 200 and is only
 * stored here; subclasses decide how to apply it.
 */
package COM.elrolix.webservices.response;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;
import COM.elrolix.web.marshaling.writer.SerializeException;

/**
 * The document shared by the service responses: top-level nodes in the order they were added,
 * under a root name ("serviceResponse" unless given). Node values are kept as given and turned
 * into a plain tree only when the response is written, so the serialization properties in force
 * at that time apply to beans:
 * <ul>
 * <li>null, strings, numbers and booleans stay as they are;</li>
 * <li>maps (and JSON objects) give ordered maps, collections, arrays (and JSON arrays) lists;</li>
 * <li>any other object (a bean, an enum, a date, ...) is given to the response's serializer, and
 * without one gives its text.</li>
 * </ul>
 */
public abstract class AbstractServiceResponse implements IServiceResponse {
	/**
	 * Used whenever a null root name is passed.
	 */
	static final String kDefaultRoot = "serviceResponse";

	private final String root_;
	/**
	 * Insertion ordered, so the written document keeps the order in which nodes were first added;
	 * re-adding a name replaces its value but keeps its place.
	 */
	private final Map<String, Object> nodes_ = new LinkedHashMap<String, Object>();
	private final IServiceTypeSerializer serializer_;
	private int status_ = 200;

	protected AbstractServiceResponse(String root, IServiceTypeSerializer serializer) {
		root_ = root == null ? kDefaultRoot : root;
		serializer_ = serializer;
		// the transformation result that the services add as a node is written with its properties
		if (serializer_ != null) {
			// The given serializer gets a new props object here, so its props must be adjusted
			// after construction, through getSerializer.
			SerializationProps props = new SerializationProps();
			props.tagClass(IFMETransformationResult.class);
			serializer_.setSerializationProps(props);
		}
	}

	@Override
	public Object addNode(String name, Object node) throws ServiceResponseException {
		// A null node becomes an empty ordered map so that addChild can add children to it later;
		// the object returned is the one stored.
		if (node == null) {
			node = new LinkedHashMap<String, Object>();
		}
		nodes_.put(name, node);
		return node;
	}

	@Override
	public Object addChild(String objName, String attrName, Object attrValue) throws ServiceResponseException {
		// Adds to the named node, creating or converting it first; the child value itself stays
		// unresolved until the document is made.
		parent(objName).put(attrName, attrValue);
		return attrValue;
	}

	/**
	 * The named node as a parent of children: created when missing, and a node holding a bean
	 * or a value is turned into its tree first (a value then becomes the child "value").
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> parent(String objName) throws ServiceResponseException {
		Object node = nodes_.get(objName);
		// A node that already is a map is used as it is, so children go straight into the caller's
		// own map.
		if (node instanceof Map) {
			return (Map<String, Object>) node;
		}
		Map<String, Object> parent;
		// Example: a node holding "x" becomes {value="x"}, and a bean becomes its property map.
		// That map now replaces the bean, so later changes to the bean no longer show.
		Object tree = node == null ? null : resolve(node);
		if (tree instanceof Map) {
			parent = (Map<String, Object>) tree;
		} else {
			parent = new LinkedHashMap<String, Object>();
			if (tree != null) {
				parent.put("value", tree);
			}
		}
		nodes_.put(objName, parent);
		return parent;
	}

	@Override
	public void mergeProperties(Object o) throws ServiceResponseException {
		// Resolved now, so the object's current values are copied. Each property adds or replaces
		// a top-level node; a bean with id and name, for example, gives the nodes id and name.
		Object tree = resolve(o);
		if (!(tree instanceof Map)) {
			throw new ServiceResponseException("Only an object's properties can be merged into a response, not: " + o);
		}
		for (Map.Entry<?, ?> ent : ((Map<?, ?>) tree).entrySet()) {
			nodes_.put(String.valueOf(ent.getKey()), ent.getValue());
		}
	}

	@Override
	public Object getNode(String name) throws ServiceResponseException {
		return nodes_.get(name);
	}

	@Override
	public void setStatus(int statusCode) {
		status_ = statusCode;
	}

	protected int getStatus() {
		return status_;
	}

	protected String getRoot() {
		return root_;
	}

	@Override
	public IServiceTypeSerializer getSerializer() {
		return serializer_;
	}

	@Override
	public void reset() throws JSONException {
		// Only the nodes are cleared; the status and the root keep their values.
		nodes_.clear();
	}

	/**
	 * The document as a plain tree: an ordered map of the top-level nodes whose values are
	 * null, strings, numbers, booleans, ordered maps and lists.
	 */
	protected Map<String, Object> document() throws ServiceResponseException {
		Map<String, Object> doc = new LinkedHashMap<String, Object>();
		// Every call resolves the nodes again, so beans are serialized with the props in force at
		// that moment.
		for (Map.Entry<String, Object> ent : nodes_.entrySet()) {
			doc.put(ent.getKey(), resolve(ent.getValue()));
		}
		return doc;
	}

	/**
	 * The document, for send: a failure to make it is an IOException.
	 */
	protected Map<String, Object> documentToSend() throws IOException {
		try {
			return document();
		} catch (ServiceResponseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private Object resolve(Object o) throws ServiceResponseException {
		// Both null and JSONObject.NULL become null.
		if (o == null || o == JSONObject.NULL) {
			return null;
		}
		if (o instanceof String || o instanceof Number || o instanceof Boolean) {
			return o;
		}
		// Keys become strings through String.valueOf, so a null key becomes "null" and the key 1
		// becomes "1"; values are resolved recursively.
		if (o instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) o).entrySet()) {
				map.put(String.valueOf(ent.getKey()), resolve(ent.getValue()));
			}
			return map;
		}
		if (o instanceof JSONObject) {
			JSONObject json = (JSONObject) o;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for (Iterator<String> it = json.keys(); it.hasNext();) {
				String sKey = it.next();
				// opt gives JSONObject.NULL for JSON nulls, which the first check turns into null.
				map.put(sKey, resolve(json.opt(sKey)));
			}
			return map;
		}
		// Collections, JSON arrays and Java arrays, primitive arrays included through reflection,
		// all become lists in their iteration order.
		if (o instanceof Collection || o instanceof JSONArray || o.getClass().isArray()) {
			List<Object> list = new ArrayList<Object>();
			if (o instanceof Collection) {
				for (Object item : (Collection<?>) o) {
					list.add(resolve(item));
				}
			} else if (o instanceof JSONArray) {
				for (int c = 0; c < ((JSONArray) o).length(); c++) {
					list.add(resolve(((JSONArray) o).opt(c)));
				}
			} else {
				for (int c = 0; c < Array.getLength(o); c++) {
					list.add(resolve(Array.get(o, c)));
				}
			}
			return list;
		}
		// Without a serializer, any other object is written as its toString.
		if (serializer_ == null) {
			return o.toString();
		}
		Object serialized;
		try {
			// Serializer failures become ServiceResponseException. The output is resolved again
			// because it may hold maps, JSON objects or further beans.
			serialized = serializer_.serialize(o);
		} catch (SerializeException e) {
			throw new ServiceResponseException(e);
		} catch (JSONException e) {
			throw new ServiceResponseException(e);
		}
		// a serializer that hands the bean back leaves nothing but its text
		return serialized == o ? o.toString() : resolve(serialized);
	}
}
