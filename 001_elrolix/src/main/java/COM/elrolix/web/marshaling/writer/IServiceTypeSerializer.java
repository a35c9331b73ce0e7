/*
 * Declares how objects become org.json values: set the serializer up through init or the setters,
 * then call serialize. elementName gives the marshaled name of a type.
 */
package COM.elrolix.web.marshaling.writer;

import COM.elrolix.web.marshaling.SerializationProps;
import COM.elrolix.webservices.SyntaxDialect;

/**
 * Turns objects into the org.json form (JSONObject, JSONArray or a JSON value)
 * that a service response writes as JSON, or as XML through org.json's XML.
 */
public interface IServiceTypeSerializer {

	void init(SerializationProps traits, SyntaxDialect dialect, ISerializerCallback callback);

	SerializationProps getSerializationProps();

	void setSerializationProps(SerializationProps props);

	void setDialect(SyntaxDialect format);

	void setCallback(ISerializerCallback callback);

	/**
	 * @return the marshaled element name of objects of the given type
	 */
	String elementName(Class<?> type);

	/**
	 * Returns the org.json form of the node. Any failure to convert it, anywhere in the walk,
	 * comes out as SerializeException.
	 */
	Object serialize(Object node) throws SerializeException;
}
