/*
 * Picks a map request kind from the request's detected input type and builds its flat name-to-text
 * map. JSON and XML bodies are parsed and flattened one level deep, and a plain body is stored
 * whole under a configured key. Query strings are decoded by hand, form posts are taken from the
 * servlet parameters, and both skip excluded names. Set the key and the exclusions before creating
 * requests, since every call reads them; parse failures come out as IllegalArgumentException.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.reader.WebFormatReader;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Makes the map request that fits a request's content type: JSON, XML or plain text bodies, a
 * url-encoded form, or, without body, the query string.
 */
public class MapServiceRequestFactory {

	/** The kinds of input map requests are made of. */
	public static final WebFormatReader.Type[] SUPPORTED_TYPES = { WebFormatReader.Type.XML, WebFormatReader.Type.JSON,
			WebFormatReader.Type.PLAIN, WebFormatReader.Type.QUERY, WebFormatReader.Type.FORM };

	/**
	 * Null until set, and while null, plain text bodies are refused.
	 */
	private String plainTextKey_;
	/**
	 * Names accumulate across calls and are never removed.
	 */
	private final Set<String> excluded_ = new HashSet<String>();

	/** The key a plain text body is stored under. */
	public void setDefaultPlainTextKey(String sKey) {
		plainTextKey_ = sKey;
	}

	/** Request parameters left out of query string and form maps. */
	public void excludeRequestParams(String... names) {
		excluded_.addAll(Arrays.asList(names));
	}

	/**
	 * @throws IllegalStateException (with the content type as message) for a kind of input not
	 *         supported
	 * @throws IllegalArgumentException when the body is malformed
	 */
	public IServiceRequest createServiceRequest(HttpServletRequest req, Pather path, Map<String, String> mapTags)
			throws IOException {
		// WebFormatReader detects the type from the request; only the five kinds in
		// SUPPORTED_TYPES are handled here.
		WebFormatReader.Type type = WebFormatReader.determineType(req);
		try {
			switch (type) {
			case JSON: {
				String sBody = read(req.getReader());
				// A whitespace-only body flattens to an empty map instead of failing to parse.
				return new JSONMapServiceRequest(req, flatten(sBody.trim().isEmpty() ? new JSONObject() : new JSONObject(sBody)), mapTags);
			}
			case XML: {
				// XML.toJSONObject gives {root: content}, and a single top-level key is unwrapped.
				// For example, <u><id>7</id></u> leaves u's content, which flattens to id = "7". A
				// root holding only text, not an object, leaves an empty map.
				JSONObject xml = XML.toJSONObject(read(req.getReader()));
				// the document element's content
				if (xml.length() == 1) {
					Object content = xml.get(xml.keys().next());
					xml = content instanceof JSONObject ? (JSONObject) content : new JSONObject();
				}
				return new XMLMapServiceRequest(req, flatten(xml), mapTags);
			}
			case PLAIN: {
				// Without a default key there is nowhere to put the text, so plain bodies are
				// treated as unsupported.
				if (plainTextKey_ == null)
					throw new IllegalStateException(req.getContentType());
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put(plainTextKey_, read(req.getReader()));
				return new PlainMapServiceRequest(req, map, mapTags);
			}
			case QUERY:
				// Parses the raw query string itself rather than using the servlet parameters, so
				// a body is never read.
				return new QueryStringMapServiceRequest(req, queryString(req.getQueryString()), mapTags);
			case FORM: {
				// Only the first value of each parameter is kept; excluded names and names with no
				// values are left out.
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet())
					if (!excluded_.contains(e.getKey()) && e.getValue() != null && e.getValue().length > 0)
						map.put(e.getKey(), e.getValue()[0]);
				return new PostParamsMapServiceRequest(req, map, mapTags);
			}
			default:
				throw new IllegalStateException(req.getContentType());
			}
		} catch (JSONException e) {
			// Malformed JSON or XML becomes an unchecked IllegalArgumentException carrying the
			// parser's message.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static String read(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		for (int n; (n = reader.read(buf)) > 0;)
			sb.append(buf, 0, n);
		return sb.toString();
	}

	/**
	 * Flattens one level only: JSON null members are dropped, and every other value is stored as
	 * its toString. Nested objects and arrays therefore become JSON text; for example
	 * {"a":[1,2],"b":null} gives {a="[1,2]"}.
	 */
	private static Map<String, String> flatten(JSONObject json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Iterator<String> i = json.keys(); i.hasNext();) {
			String sKey = i.next();
			Object v = json.get(sKey);
			if (v != JSONObject.NULL)
				map.put(sKey, v.toString());
		}
		return map;
	}

	private Map<String, String> queryString(String sQuery) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (sQuery == null)
			return map;
		// Pairs are split on & and empty pairs are skipped. A name without = gets an empty value,
		// and for a repeated name the first one wins; for example "x=1&&y&x=2" gives {x="1",
		// y=""}. Names are decoded before they are checked against the exclusions, and URLDecoder
		// turns + into a space.
		for (String sPair : sQuery.split("&")) {
			if (sPair.isEmpty())
				continue;
			int eq = sPair.indexOf('=');
			String sName = URLDecoder.decode(eq < 0 ? sPair : sPair.substring(0, eq), "UTF-8");
			String sValue = eq < 0 ? "" : URLDecoder.decode(sPair.substring(eq + 1), "UTF-8");
			if (!excluded_.contains(sName) && !map.containsKey(sName))
				map.put(sName, sValue);
		}
		return map;
	}
}
