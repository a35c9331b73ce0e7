/*
 * Parses the XML body at construction into a one-key object named after the root element, and
 * overrides scope so lookups go inside that root. A node name is matched first against the top
 * level, which holds the root's name, and otherwise inside the root's content.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.webservices.SyntaxDialect;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * A request with an XML body, read through org.json's XML into {"document element": content}.
 */
public class XMLServiceRequest extends AbstractEntityServiceRequest {

	/**
	 * @throws JSONException when the body is no XML
	 */
	public XMLServiceRequest(HttpServletRequest req, SyntaxDialect dialect, Reader reader, Pather path,
			RequestMethod method, Map<String, String> mapTags) throws IOException {
		// XML.toJSONObject throws JSONException on malformed XML; path is not used.
		super(req, dialect, XML.toJSONObject(readAll(reader)), method, mapTags);
	}

	@Override
	protected JSONObject scope(String sNode) {
		JSONObject entity = getEntity();
		// Naming the root searches the top level, so node("order") on <order>…</order> returns the
		// root's content object.
		if (sNode != null && entity.has(sNode))
			return entity;
		// Example: {"order":{"id":"5"}} gives the scope {"id":"5"} for any other name.
		if (entity.length() == 1) {
			Object content = entity.get(entity.keys().next());
			if (content instanceof JSONObject)
				return (JSONObject) content;
			// an empty document element
			if ("".equals(content))
				return new JSONObject();
		}
		// Several top-level keys, or a root holding text other than the empty string, keep the
		// whole entity as the scope.
		return entity;
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.XML;
	}
}
