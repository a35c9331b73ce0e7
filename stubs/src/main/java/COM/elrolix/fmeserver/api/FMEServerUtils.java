// Stands in for the core server client API class FMEServerUtils: date, name and log-file helpers.
package COM.elrolix.fmeserver.api;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dates go out as ISO 8601 text with the time zone offset ("2024-05-01T10:15:30+02:00") and
 * come in as that, without the offset (local time), with a space for the 'T' (as in job logs),
 * or as a bare date.
 */
public class FMEServerUtils {
	private static final String kOutputFormat = "yyyy-MM-dd'T'HH:mm:ssXXX";
	private static final String[] kInputFormats = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
		"yyyy-MM-dd HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
	};
	/** The characters a name may not hold. */
	private static final String kIllegalNameCharacters = "\\/:*?\"<>|&='+%#";

	/** The date as ISO 8601 text with its offset; null for null. */
	public static String formatDateOutput(Date date) {
		return date == null ? null : new SimpleDateFormat(kOutputFormat).format(date);
	}

	/** The same output for a date given as text (item dates are text); text that is no date is kept. */
	public static String formatDateOutput(String date) {
		Date parsed = parseDateInput(date);
		return parsed == null ? date : formatDateOutput(parsed);
	}

	/** The date the text holds (see the class comment), or null when it holds none. */
	public static Date parseDateInput(String date) {
		if (date == null) {
			return null;
		}
		String text = date.trim();
		if (text.endsWith("Z")) {
			text = text.substring(0, text.length() - 1) + "+00:00";
		}
		for (String format : kInputFormats) {
			SimpleDateFormat parser = new SimpleDateFormat(format);
			parser.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date parsed = parser.parse(text, position);
			if (parsed != null && position.getIndex() == text.length()) {
				return parsed;
			}
		}
		return null;
	}

	/** The name of a job's log file in the log folder. */
	public static String getLogFileNameFromJobID(long jobID) {
		return "job_" + jobID + ".log";
	}

	/** A name is legal when it is not blank and holds no control character and none of \/:*?"<>|&='+%#. */
	public static boolean isLegalName(String name) {
		if (name == null || name.trim().isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isISOControl(c) || kIllegalNameCharacters.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The map held by Base64 text: the decoded UTF-8 text is a JSON object, or lines of
	 * "name=value". Null or empty text gives an empty map.
	 */
	public static Map<String, String> base64EncodedStringToMap(String encoded) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (encoded == null || encoded.trim().isEmpty()) {
			return map;
		}
		String text = new String(Base64.getMimeDecoder().decode(encoded.trim()), StandardCharsets.UTF_8).trim();
		if (text.startsWith("{")) {
			try {
				JSONObject object = new JSONObject(text);
				for (Iterator<String> keys = object.keys(); keys.hasNext();) {
					String key = keys.next();
					map.put(key, object.isNull(key) ? null : String.valueOf(object.get(key)));
				}
				return map;
			} catch (JSONException e) {
				// not JSON after all: read as lines
			}
		}
		for (String line : text.split("\\r?\\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				map.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		return map;
	}
}
