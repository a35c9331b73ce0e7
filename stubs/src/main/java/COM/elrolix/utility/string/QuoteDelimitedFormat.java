// Stand-in for the maker's utility library: COM.elrolix.utility.string.QuoteDelimitedFormat.
package COM.elrolix.utility.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of values in one text: the values are separated by spaces, and a value that is empty
 * or holds whitespace, a double quote or a backslash is written in double quotes, with each
 * double quote and backslash inside preceded by a backslash. For example
 * {@code [a, "b c", ""]} is written {@code a "b c" ""}.
 */
public final class QuoteDelimitedFormat {

	private QuoteDelimitedFormat() {
	}

	/** The values as one text. */
	public static String encode(Collection<? extends CharSequence> values) {
		StringBuilder sb = new StringBuilder();
		for (CharSequence v : values) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(quote(v == null ? "" : v.toString()));
		}
		return sb.toString();
	}

	private static String quote(String s) {
		boolean needsQuotes = s.isEmpty();
		for (int c = 0; c < s.length() && !needsQuotes; c++) {
			char ch = s.charAt(c);
			needsQuotes = Character.isWhitespace(ch) || ch == '"' || ch == '\\';
		}
		if (!needsQuotes) {
			return s;
		}
		StringBuilder sb = new StringBuilder("\"");
		for (int c = 0; c < s.length(); c++) {
			char ch = s.charAt(c);
			if (ch == '"' || ch == '\\') {
				sb.append('\\');
			}
			sb.append(ch);
		}
		return sb.append('"').toString();
	}

	/**
	 * The values of a text written as above; null for null. A value outside quotes ends at
	 * whitespace; an unclosed quote runs to the end of the text.
	 */
	public static List<CharSequence> decodeList(CharSequence text) {
		if (text == null) {
			return null;
		}
		List<CharSequence> v = new ArrayList<>();
		String s = text.toString();
		int n = s.length();
		int c = 0;
		while (c < n) {
			while (c < n && Character.isWhitespace(s.charAt(c))) {
				c++;
			}
			if (c >= n) {
				break;
			}
			StringBuilder sb = new StringBuilder();
			if (s.charAt(c) == '"') {
				c++;
				while (c < n && s.charAt(c) != '"') {
					if (s.charAt(c) == '\\' && c + 1 < n) {
						c++;
					}
					sb.append(s.charAt(c++));
				}
				c++; // the closing quote
			} else {
				while (c < n && !Character.isWhitespace(s.charAt(c))) {
					sb.append(s.charAt(c++));
				}
			}
			v.add(sb.toString());
		}
		return v;
	}

	/**
	 * One value: a text that is a single quoted value gives its content, any other text is
	 * returned as it is; null for null.
	 */
	public static String decode(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.length() >= 2 && s.charAt(0) == '"') {
			StringBuilder sb = new StringBuilder();
			int c = 1;
			while (c < s.length() && s.charAt(c) != '"') {
				if (s.charAt(c) == '\\' && c + 1 < s.length()) {
					c++;
				}
				sb.append(s.charAt(c++));
			}
			if (c == s.length() - 1) {
				return sb.toString();
			}
		}
		return text;
	}
}
