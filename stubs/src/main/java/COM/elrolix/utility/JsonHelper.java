// Stand-in for the maker's utility library: COM.elrolix.utility.JsonHelper.
package COM.elrolix.utility;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** JSON helpers. */
public final class JsonHelper {

	private JsonHelper() {
	}

	/**
	 * An object with one member per entry: a collection value becomes an array of its elements,
	 * null becomes JSON null and any other value is kept as it is.
	 */
	public static JSONObject toJsonObject(Iterable<? extends Map.Entry<String, ?>> entries) {
		JSONObject obj = new JSONObject();
		for (Map.Entry<String, ?> e : entries) {
			Object v = e.getValue();
			if (v instanceof Collection) {
				v = new JSONArray((Collection<?>) v);
			} else if (v == null) {
				v = JSONObject.NULL;
			}
			obj.put(e.getKey(), v);
		}
		return obj;
	}
}
