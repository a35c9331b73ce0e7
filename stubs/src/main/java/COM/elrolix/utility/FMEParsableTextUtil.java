// Stand-in for the maker's utility library: COM.elrolix.utility.FMEParsableTextUtil.
package COM.elrolix.utility;

/**
 * Parsable text: a text kept readable but safe to parse as one value, by writing only the
 * characters that would break it (whitespace, control characters, the double quote and the
 * escape character '%') as the %XX escapes of their UTF-8 bytes. "a b" is "a%20b"; decoding
 * turns every %XX escape back, so a text without escapes decodes to itself.
 */
public final class FMEParsableTextUtil {

	private FMEParsableTextUtil() {
	}

	public static String FMEParsableTextEncode(String text) {
		if (text == null) {
			return null;
		}
		return PercentCoding.encode(text, ch -> !(Character.isWhitespace(ch) || Character.isISOControl(ch) || ch == '"' || ch == '%'));
	}

	public static String FMEParsableTextDecode(String text) {
		return PercentCoding.decode(text);
	}
}
