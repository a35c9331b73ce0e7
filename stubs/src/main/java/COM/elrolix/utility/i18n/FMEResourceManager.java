// Stand-in for the maker's utility library: COM.elrolix.utility.i18n.FMEResourceManager.
package COM.elrolix.utility.i18n;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Loads message bundles from the file system.
 *
 * The bundle "a.b.c" under the resource path R is the file R/a/b/c.properties, with locale
 * variants R/a/b/c_en.properties, R/a/b/c_en_US.properties and so on. Keys are message ids
 * ("417000=..."), values are java.text.MessageFormat patterns (write '' for an apostrophe).
 * Files are read as UTF-8; a file that is not valid UTF-8 is read as ISO-8859-1 instead.
 * Lookup goes from the most specific locale variant to the base file, as ResourceBundle does.
 */
public final class FMEResourceManager {

	private FMEResourceManager() {
	}

	/**
	 * @throws MissingResourceException if neither the base file nor any locale variant exists
	 */
	public static IFMEResourceBundle getResourceBundle(Locale locale, String bundleName, String resourcePath) {
		if (bundleName == null || resourcePath == null) {
			throw new MissingResourceException("No resource path or bundle name given for bundle " + bundleName, FMEResourceManager.class.getName(), String.valueOf(bundleName));
		}
		File base = new File(resourcePath, bundleName.replace('.', File.separatorChar));
		List<Properties> chain = new ArrayList<>();
		for (String suffix : candidateSuffixes(locale)) {
			File f = new File(base.getPath() + suffix + ".properties");
			if (f.isFile()) {
				try {
					chain.add(load(f));
				} catch (IOException e) {
					MissingResourceException mre = new MissingResourceException("Cannot read bundle file " + f + ": " + e.getMessage(), FMEResourceManager.class.getName(), bundleName);
					mre.initCause(e);
					throw mre;
				}
			}
		}
		if (chain.isEmpty()) {
			throw new MissingResourceException("Can't find bundle " + bundleName + " (file " + base.getPath() + ".properties) for locale " + locale, FMEResourceManager.class.getName(), bundleName);
		}
		return new Bundle(bundleName, locale, chain);
	}

	/** "_lang_COUNTRY_variant", "_lang_COUNTRY", "_lang", "" (most specific first). */
	private static List<String> candidateSuffixes(Locale locale) {
		List<String> v = new ArrayList<>();
		if (locale != null) {
			String lang = locale.getLanguage(), country = locale.getCountry(), variant = locale.getVariant();
			if (!lang.isEmpty()) {
				if (!country.isEmpty() && !variant.isEmpty()) {
					v.add("_" + lang + "_" + country + "_" + variant);
				}
				if (!country.isEmpty()) {
					v.add("_" + lang + "_" + country);
				}
				v.add("_" + lang);
			}
		}
		v.add("");
		return v;
	}

	private static Properties load(File f) throws IOException {
		byte[] data = Files.readAllBytes(f.toPath());
		Properties props = new Properties();
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(java.nio.ByteBuffer.wrap(data));
			try (Reader r = new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.UTF_8)) {
				props.load(r);
			}
		} catch (CharacterCodingException e) {
			try (Reader r = new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.ISO_8859_1)) {
				props.load(r);
			}
		}
		return props;
	}

	private static final class Bundle implements IFMEResourceBundle {
		private final String name_;
		private final Locale locale_;
		private final List<Properties> chain_;

		Bundle(String name, Locale locale, List<Properties> chain) {
			name_ = name;
			locale_ = locale;
			chain_ = chain;
		}

		@Override
		public String getMessage(int id, Object... args) {
			String key = Integer.toString(id);
			for (Properties p : chain_) {
				String text = p.getProperty(key);
				if (text != null) {
					return format(text, locale_, args);
				}
			}
			return missingText(id, name_, args);
		}
	}

	static String format(String pattern, Locale locale, Object... args) {
		try {
			return new MessageFormat(pattern, locale == null ? Locale.getDefault() : locale).format(args == null ? new Object[0] : args);
		} catch (IllegalArgumentException e) {
			// A malformed pattern is shown as written rather than lost.
			return pattern + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args));
		}
	}

	static String missingText(int id, String bundles, Object... args) {
		return "Message " + id + " (no text in bundle " + bundles + ")" + (args == null || args.length == 0 ? "" : ": " + Arrays.toString(args));
	}
}
