/*
 * Provides the UTF-8 charset constant and percent-escaping of URI components, built on URLEncoder
 * and adjusted afterwards.
 */
package COM.elrolix.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import COM.elrolix.utility.ds.Pather;

/**
 * Character sets and the escaping of text put into URIs.
 */
public final class MetaChars {
	public static final Charset UTF8 = Charset.forName("UTF-8");

	private MetaChars() {
	}

	/**
	 * Escapes one URI component (a path segment or a query value) as UTF-8 percent-encoding.
	 * Spaces become "%20", not "+", so the result fits a path as well as a query.
	 */
	public static String escapeURIComponent(String s) {
		try {
			// URLEncoder writes a space as "+", leaves "*" alone and escapes "~" as "%7E"; the
			// replacements undo these, so "a b*~" gives "a%20b%2A~". A literal "+" in the input
			// has already become "%2B" and is left as it is.
			return URLEncoder.encode(s, UTF8.name())
				.replace("+", "%20")
				.replace("*", "%2A")
				.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Escapes every component of the path on its own, keeping the separators between them.
	 */
	public static Pather escapeURI(Pather path) {
		// The result is built in a new array, with one escaped entry for each of the path's count
		// components, in the same order.
		String[] vsEscaped = new String[path.count];
		for (int c = 0; c < path.count; c++) {
			vsEscaped[c] = escapeURIComponent(path.component[c]);
		}
		return Pather.of(vsEscaped);
	}
}
