package COM.elrolix.web.marshaling.writer;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;

/**
 * Lets the user of a serializer adjust its output while it walks an object tree.
 */
public interface ISerializerCallback {

	/**
	 * Called once an object has been serialized.
	 * @param original the object
	 * @param ret its serialized form (a JSONObject for beans, a JSONArray for collections)
	 * @return the form to use instead, or ret
	 */
	Object handleType(Object original, Object ret) throws JSONException, SerializeException;

	/**
	 * Called for each property written into an object node.
	 * @param node the JSONObject being filled
	 * @param sKey the marshaled property name
	 * @param original the property value
	 * @param retval its serialized form
	 * @return the form to store under sKey (null leaves the property out)
	 */
	Object handlePropertyMapping(Object node, String sKey, Object original, Object retval) throws JSONException, SerializeException;

	/**
	 * Called when a property accessor throws.
	 * @return the value to marshal instead; or rethrow e to fail the serialization
	 */
	Object handleAccessorException(InvocationTargetException e, Object object, String propertyName) throws InvocationTargetException;

	/**
	 * Called for a value of a type no serialization rule covers.
	 * @return the value to marshal instead (its text when it is no JSON value itself)
	 */
	Object handleUnsupportedType(Object object) throws IllegalArgumentException;
}
