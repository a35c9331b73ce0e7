// Stand-in for the maker's utility library: COM.elrolix.utility.WWJDParser.
package COM.elrolix.utility;

/**
 * The encoding that lets any text travel as one token of a space-separated value (a published
 * parameter's list, a feature type name, a named connection property): every character other
 * than an ASCII letter, a digit, '-', '_', '.' and '~' is written as the %XX escapes of its UTF-8
 * bytes (RFC 3986 percent-encoding), so "my layer" is "my%20layer". A text without escapes
 * decodes to itself.
 */
public final class WWJDParser {

	private WWJDParser() {
	}

	public static String wwjdEncode(String text) {
		if (text == null) {
			return null;
		}
		return PercentCoding.encode(text, ch -> (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
				|| (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.' || ch == '~');
	}

	/** The text with its %XX escapes decoded; a '%' not followed by two hex digits stays. */
	public static String wwjdDecode(String text) {
		return PercentCoding.decode(text);
	}
}
