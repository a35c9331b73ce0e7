// Stand-in for the maker's utility library: COM.elrolix.utility.FMEServerConfigFile.
package COM.elrolix.utility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * The server's configuration file: one "KEY=VALUE" setting a line; blank lines and lines
 * beginning with '#' are skipped. Key and value are trimmed and taken as written (no escapes,
 * so a backslash in a path stays); a later line overrides an earlier one with the same key.
 */
public final class FMEServerConfigFile {

	private FMEServerConfigFile() {
	}

	/** @throws IOException if the path is null or the file cannot be read */
	public static Properties getServerConfigFileProperties(String path) throws IOException {
		if (path == null) {
			throw new IOException("No configuration file given");
		}
		Properties props = new Properties();
		for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
			String s = line.trim();
			int eq = s.indexOf('=');
			if (s.isEmpty() || s.startsWith("#") || eq <= 0) {
				continue;
			}
			props.setProperty(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
		}
		return props;
	}
}
