package COM.elrolix.web.marshaling.writer;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

import COM.elrolix.webservices.response.ServiceResponseException;

/**
 * The document a web service answers with: named nodes, each a value, a bean or a parent of
 * named children, written in the response's format (JSON, XML, HTML, ...) when sent. Beans are
 * turned into nodes by the response's serializer, under its serialization properties.
 */
public interface IServiceResponse {
	/**
	 * Adds (or replaces) a top-level node. A null node adds an empty parent for addChild.
	 *
	 * @return the node as stored
	 */
	Object addNode(String name, Object node) throws ServiceResponseException;

	/**
	 * Adds a child to the named top-level node, making the node a parent first if it is none.
	 *
	 * @return the child's value
	 */
	Object addChild(String objName, String attrName, Object attrValue) throws ServiceResponseException;

	/**
	 * Serializes the object and adds each of its properties as a top-level node.
	 */
	void mergeProperties(Object o) throws ServiceResponseException;

	/**
	 * The named top-level node, or null.
	 */
	Object getNode(String name) throws ServiceResponseException;

	/**
	 * The format name: "json", "xml", "html", "raw" or "empty".
	 */
	String getType();

	/**
	 * The HTTP status the response is sent with (200 unless set).
	 */
	void setStatus(int statusCode);

	/**
	 * The serializer that turns beans into nodes; null for a response that writes no body.
	 */
	IServiceTypeSerializer getSerializer();

	/**
	 * Writes the status, the content type and the document. A document that cannot be written
	 * (e.g. a bean its serializer fails on) is an IOException whose cause is the
	 * ServiceResponseException.
	 */
	void send(HttpServletResponse resp) throws IOException;

	/**
	 * Removes every node.
	 */
	void reset() throws JSONException;
}
