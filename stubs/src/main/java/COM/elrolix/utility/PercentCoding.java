// Stand-in for the maker's utility library: the %XX coding that WWJDParser and FMEParsableTextUtil share.
package COM.elrolix.utility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Percent-encoding of UTF-8 bytes, for the characters a test rejects. */
final class PercentCoding {

	interface CharTest {
		boolean keep(char ch);
	}

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private PercentCoding() {
	}

	static String encode(String text, CharTest keep) {
		StringBuilder sb = new StringBuilder(text.length());
		int c = 0;
		while (c < text.length()) {
			char ch = text.charAt(c);
			if (keep.keep(ch)) {
				sb.append(ch);
				c++;
				continue;
			}
			int cp = text.codePointAt(c);
			c += Character.charCount(cp);
			for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
				sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
			}
		}
		return sb.toString();
	}

	static String decode(String text) {
		if (text == null || text.indexOf('%') < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c = 0;
		while (c < text.length()) {
			char ch = text.charAt(c);
			if (ch == '%' && c + 2 < text.length() && hex(text.charAt(c + 1)) >= 0 && hex(text.charAt(c + 2)) >= 0) {
				bytes.write(hex(text.charAt(c + 1)) * 16 + hex(text.charAt(c + 2)));
				c += 3;
				continue;
			}
			flush(bytes, sb);
			sb.append(ch);
			c++;
		}
		flush(bytes, sb);
		return sb.toString();
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder sb) {
		if (bytes.size() > 0) {
			sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			bytes.reset();
		}
	}

	private static int hex(char ch) {
		return Character.digit(ch, 16);
	}
}
