// Stand-in for the maker's utility library: COM.elrolix.utility.i18n.FMEResourceUtil.
package COM.elrolix.utility.i18n;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;

/**
 * Locales from settings.
 *
 * A locale configuration file (LOCALE_CONFIG_PATH) holds the locale as its first line that is
 * neither blank nor a comment ('#'), either alone ("en_US") or as "KEY=en_US".
 */
public final class FMEResourceUtil {

	private FMEResourceUtil() {
	}

	/**
	 * The locale the configuration file at {@code path} names; the JVM's default locale when the
	 * path is null or the file is missing, unreadable or names none.
	 */
	public static Locale getFMELocale(String path) {
		if (path == null || path.trim().isEmpty()) {
			return Locale.getDefault();
		}
		try {
			List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
			for (String line : lines) {
				String s = line.trim();
				if (s.isEmpty() || s.startsWith("#")) {
					continue;
				}
				int eq = s.indexOf('=');
				if (eq >= 0) {
					s = s.substring(eq + 1).trim();
				}
				return getLocale(s);
			}
		} catch (IOException | RuntimeException e) {
			// fall through to the default
		}
		return Locale.getDefault();
	}

	/**
	 * "en", "en_US", "en-US" or "en_US_variant" as a Locale; the JVM's default locale for null or
	 * blank text.
	 */
	public static Locale getLocale(String name) {
		if (name == null || name.trim().isEmpty()) {
			return Locale.getDefault();
		}
		String[] parts = name.trim().split("[_-]", 3);
		switch (parts.length) {
		case 1:
			return new Locale(parts[0]);
		case 2:
			return new Locale(parts[0], parts[1]);
		default:
			return new Locale(parts[0], parts[1], parts[2]);
		}
	}
}
