// Stand-in for the maker's utility library: COM.elrolix.utility.StringProcessor.
package COM.elrolix.utility;

import java.util.ArrayList;
import java.util.List;

import COM.elrolix.utility.string.QuoteDelimitedFormat;

/** String helpers. */
public final class StringProcessor {

	private StringProcessor() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * The values of a space-delimited text, a value with spaces written in double quotes (see
	 * QuoteDelimitedFormat): "a \"b c\"" gives [a, b c]; null gives an empty list.
	 */
	public static List<String> sdfStringToList(String text) {
		List<String> v = new ArrayList<>();
		if (text != null) {
			for (CharSequence cs : QuoteDelimitedFormat.decodeList(text)) {
				v.add(cs.toString());
			}
		}
		return v;
	}
}
