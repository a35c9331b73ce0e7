// Stand-in for the maker's utility library: COM.elrolix.utility.string.StringUtil.
package COM.elrolix.utility.string;

/** String helpers. */
public final class StringUtil {

	private StringUtil() {
	}

	/** The elements' texts joined by {@code separator}: join(' ', {3, 7, 12}) is "3 7 12". */
	public static String join(char separator, Object[] elements) {
		StringBuilder sb = new StringBuilder();
		for (int c = 0; c < elements.length; c++) {
			if (c > 0) {
				sb.append(separator);
			}
			sb.append(elements[c]);
		}
		return sb.toString();
	}
}
