package COM.elrolix.web.marshaling.reader;

/**
 * The input object being read, as an object factory sees it.
 */
public interface IObjectReader {

	/**
	 * The value under the key, converted to the type: Object gives the raw value (an org.json
	 * JSONObject or JSONArray for nested input), String its text; null when absent or not
	 * convertible.
	 */
	<T> T getValueAs(String sKey, Class<T> type);

	/**
	 * The nearest enclosing reader of the given kind (e.g. the reader of the object holding the
	 * list this object is an entry of), or null.
	 */
	<T> T parentAs(Class<T> type);
}
