/*
 * Reads the whole JSON body at construction and keeps it as the entity for the inherited lookups.
 * A blank or whitespace-only body becomes an empty object, so node reads find nothing instead of
 * failing to parse.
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

/**
 * A request with a JSON object body (an empty body reads as {}).
 */
public class JSONServiceRequest extends AbstractEntityServiceRequest {

	/**
	 * @throws JSONException when the body is no JSON object
	 */
	public JSONServiceRequest(HttpServletRequest req, SyntaxDialect dialect, Reader reader, Pather path,
			RequestMethod method, Map<String, String> mapTags) throws IOException {
		// The body is consumed here, so the reader cannot be read again; path is not used.
		super(req, dialect, parse(readAll(reader)), method, mapTags);
	}

	private static JSONObject parse(String sBody) {
		// Parse errors escape unchecked from the JSONObject constructor.
		return sBody.trim().isEmpty() ? new JSONObject() : new JSONObject(sBody);
	}

	@Override
	public RequestFormatType getType() {
		return RequestFormatType.JSON;
	}
}
