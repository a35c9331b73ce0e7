// Stand-in for the maker's utility library: COM.elrolix.utility.FileUtil.
package COM.elrolix.utility;

/** File helpers. */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * The name without the characters a file name may not hold on common file systems: the
	 * separators '/' and '\', the characters : * ? " < > | and control characters.
	 */
	public static String stripIllegalFilenameCharacters(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int c = 0; c < name.length(); c++) {
			char ch = name.charAt(c);
			if ("/\\:*?\"<>|".indexOf(ch) < 0 && !Character.isISOControl(ch)) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
