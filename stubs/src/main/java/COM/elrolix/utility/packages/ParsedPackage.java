// Stand-in for the maker's utility library: COM.elrolix.utility.packages.ParsedPackage.
package COM.elrolix.utility.packages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The description of a package file (.fpkg): a zip archive holding, at its top, "package.yml"
 * whose top-level "key: value" entries describe the package; "uid" and "version" must be there.
 */
public final class ParsedPackage {

	private final String uid_;
	private final String version_;

	private ParsedPackage(String uid, String version) {
		uid_ = uid;
		version_ = version;
	}

	/**
	 * The description of the package file at {@code path}; empty when the file is not a zip
	 * archive, has no package.yml, or the description lacks uid or version.
	 */
	public static Optional<ParsedPackage> fromFpkg(String path) {
		if (path == null) {
			return Optional.empty();
		}
		try (ZipFile zip = new ZipFile(path)) {
			ZipEntry entry = zip.getEntry("package.yml");
			if (entry == null) {
				return Optional.empty();
			}
			Map<String, String> values = new HashMap<>();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8))) {
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					// top-level entries only: nested ones are indented
					if (line.isEmpty() || Character.isWhitespace(line.charAt(0)) || line.startsWith("#") || line.startsWith("-")) {
						continue;
					}
					int colon = line.indexOf(':');
					if (colon <= 0) {
						continue;
					}
					values.put(line.substring(0, colon).trim(), unquote(line.substring(colon + 1).trim()));
				}
			}
			String uid = values.get("uid");
			String version = values.get("version");
			if (uid == null || uid.isEmpty() || version == null || version.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(new ParsedPackage(uid, version));
		} catch (IOException | RuntimeException e) {
			return Optional.empty();
		}
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
			return s.substring(1, s.length() - 1);
		}
		int hash = s.indexOf(" #");
		return hash >= 0 ? s.substring(0, hash).trim() : s;
	}

	/** The package's identifier, e.g. "example.mypackage". */
	public String getUid() {
		return uid_;
	}

	public String getVersion() {
		return version_;
	}
}
