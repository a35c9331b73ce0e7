/*
 * Holds a request body already parsed into a JSONObject and reads parts of it into beans or maps.
 * Every lookup goes through scope, which subclasses override to choose where a node name is
 * searched. node and loadNode then decide which object is handed to transform. transform writes
 * map targets directly, turning each value into text, and hands everything else to a reader built
 * with this request's serialization props. Type and JSON errors are rethrown as
 * ServiceRequestException.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.web.marshaling.except.TypeMismatchException;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request whose body is a structured entity (JSON, or XML read through org.json), held as a
 * JSONObject.
 */
public abstract class AbstractEntityServiceRequest extends AbstractServiceRequest {

	/**
	 * Set once at construction and never replaced; every lookup reads from it.
	 */
	private final JSONObject entity_;

	protected AbstractEntityServiceRequest(HttpServletRequest req, SyntaxDialect dialect, JSONObject entity,
			RequestMethod method, Map<String, String> mapTags) {
		super(req, dialect, method, mapTags);
		entity_ = entity;
	}

	/** The body's text; empty when there is none. */
	protected static String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (reader != null) {
			// Copies in 4096-char chunks, appending only the n chars each read filled, until read
			// stops returning a positive count.
			char[] buf = new char[4096];
			for (int n; (n = reader.read(buf)) > 0;)
				sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	/** The request body. */
	public JSONObject getEntity() {
		return entity_;
	}

	/**
	 * Where a node is looked up: the entity, or for XML, whose document element wraps the
	 * content, the document element's content unless the node is the document element.
	 */
	protected JSONObject scope(String sNode) {
		return entity_;
	}

	/**
	 * The object a node names: the node itself when it is an object, else the whole input.
	 */
	protected JSONObject node(String sNode) {
		// Example: with entity {"user":{"id":1},"n":2}, node("user") gives {"id":1}, while
		// node("n") and node(null) give the whole scope, since 2 is not an object.
		JSONObject scope = scope(sNode);
		if (sNode != null) {
			Object o = scope.opt(sNode);
			if (o instanceof JSONObject)
				return (JSONObject) o;
		}
		return scope;
	}

	@Override
	public void pluckInto(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		transform(node(sNode), target);
	}

	@Override
	public void loadNode(String sNode, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		// A node absent from the scope leaves the target untouched. Otherwise an object node is
		// read into the target itself, and any other value is wrapped as {sNode: value} so the
		// reader sets the property of that name. For example, loadNode("name", bean) on
		// {"name":"x"} sets name to "x".
		Object o = scope(sNode).opt(sNode);
		if (o == null)
			return;
		// an object node is read into the target itself, unless the target has a property of
		// the node's name
		if (o instanceof JSONObject && !(target instanceof Map<?, ?>)
				&& getSerializer().getSerializationProps().getCompiledDescriptor(target.getClass()).property(sNode) == null)
			transform((JSONObject) o, target);
		else
			transform(new JSONObject().put(sNode, o), target);
	}

	@SuppressWarnings("unchecked")
	private void transform(JSONObject json, Object target) throws ServiceRequestException, IntrospectionException,
			InvocationTargetException, IllegalAccessException {
		try {
			if (target instanceof Map<?, ?>) {
				Map<String, Object> map = (Map<String, Object>) target;
				for (Iterator<String> i = json.keys(); i.hasNext();) {
					String sKey = i.next();
					Object v = json.get(sKey);
					// JSON null becomes a Java null entry and strings are kept as they are.
					// Numbers, booleans, nested objects and arrays are stored by toString, so a
					// nested object lands as JSON text such as {"a":1}.
					map.put(sKey, v == JSONObject.NULL ? null : v instanceof String ? v : v.toString());
				}
			} else {
				// Beans are filled by property name, using the props currently set on
				// getSerializer.
				createReader().transform(json, target);
			}
		} catch (TypeMismatchException e) {
			throw new ServiceRequestException(e.getMessage(), e);
		} catch (JSONException e) {
			throw new ServiceRequestException(e.getMessage(), e);
		}
	}
}
