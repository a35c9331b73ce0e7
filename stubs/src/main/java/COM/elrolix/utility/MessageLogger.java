// Stand-in for the maker's utility library: COM.elrolix.utility.MessageLogger.
package COM.elrolix.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

/**
 * A log of messages, each written as one line of its log file:
 *
 * <pre>2024-05-01T10:15:30.123+02:00|INFORM|417000|REST API started.</pre>
 *
 * that is the time, the level (INFORM, WARN, ERROR, FATAL), the message id (empty for a text
 * given as is) and the text. The text of an id comes from the logger's own bundle, then from the
 * bundles added to it, in the order added; it is formatted with the arguments by
 * java.text.MessageFormat. A text of several lines gives one log line per text line.
 * Until init opens the log file, and when it is given no file name, lines go to stderr.
 */
public class MessageLogger {

	private final Locale locale_;
	private final String bundleNames_;
	private final List<IFMEResourceBundle> bundles_ = new CopyOnWriteArrayList<>();
	private String extraBundleNames_ = "";
	private Writer out_;

	/**
	 * @param resourcePath the folder of the message bundles
	 * @param bundleName the logger's own bundle, e.g. "clients.fmedatadownload.fmedatadownload"
	 * @param locale the locale of the texts
	 * @param logConfigPath the logging configuration; this stand-in logs every level, so it is
	 *            not read
	 * @throws java.util.MissingResourceException if the bundle cannot be found
	 */
	public MessageLogger(String resourcePath, String bundleName, Locale locale, String logConfigPath) {
		locale_ = locale;
		bundleNames_ = bundleName;
		bundles_.add(FMEResourceManager.getResourceBundle(locale, bundleName, resourcePath));
	}

	/**
	 * Opens (appends to) the log file; a relative name resolves against the working directory and
	 * missing folders are created. With a null name, or a file that cannot be opened, the lines go
	 * to stderr.
	 */
	public synchronized void init(String logFileName) {
		closeQuietly();
		if (logFileName == null || logFileName.trim().isEmpty()) {
			return;
		}
		File f = new File(logFileName);
		try {
			File dir = f.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			out_ = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Cannot open log file " + f.getAbsolutePath() + ": " + e.getMessage());
			out_ = null;
		}
	}

	/** Adds a bundle whose texts are used for ids the earlier bundles lack. */
	public void addMessageResourceBundle(IFMEResourceBundle bundle) {
		if (bundle != null) {
			bundles_.add(bundle);
		}
	}

	/**
	 * Adds the bundle {@code bundleName} under {@code resourcePath}, in the logger's locale.
	 *
	 * @throws java.util.MissingResourceException if the bundle cannot be found
	 */
	public void addMessageResourceBundle(String resourcePath, String bundleName) {
		bundles_.add(FMEResourceManager.getResourceBundle(locale_, bundleName, resourcePath));
		synchronized (this) {
			extraBundleNames_ += ", " + bundleName;
		}
	}

	/**
	 * The text of message {@code id} from the first bundle that has it, formatted with
	 * {@code args}; a text naming the id when no bundle has it.
	 */
	public String getMessage(int id, Object... args) {
		for (IFMEResourceBundle b : bundles_) {
			String text = b.getMessage(id, args);
			if (text != null && !isMissingText(id, text)) {
				return text;
			}
		}
		return "Message " + id + " (no text in bundles " + bundleNames_ + extraBundleNames_ + ")"
				+ (args == null || args.length == 0 ? "" : ": " + java.util.Arrays.toString(args));
	}

	/** The text of message {@code id} formatted with {@code args}, as {@link #getMessage}. */
	public String getMessageResourceString(int id, Object... args) {
		return getMessage(id, args);
	}

	/** The text FMEResourceManager's bundles give for an id they lack. */
	private static boolean isMissingText(int id, String text) {
		return text.startsWith("Message " + id + " (no text in bundle");
	}

	public void inform(int id, Object... args) {
		write("INFORM", Integer.toString(id), getMessage(id, args));
	}

	public void inform(String message) {
		write("INFORM", "", message);
	}

	public void warn(int id, Object... args) {
		write("WARN", Integer.toString(id), getMessage(id, args));
	}

	public void warn(String message) {
		write("WARN", "", message);
	}

	public void error(int id, Object... args) {
		write("ERROR", Integer.toString(id), getMessage(id, args));
	}

	public void error(String message) {
		write("ERROR", "", message);
	}

	public void fatal(int id, Object... args) {
		write("FATAL", Integer.toString(id), getMessage(id, args));
	}

	public void fatal(String message) {
		write("FATAL", "", message);
	}

	/** Writes the stack trace of {@code th}, one ERROR line per trace line. */
	public void logStackTrace(Throwable th) {
		if (th == null) {
			return;
		}
		StringWriter sw = new StringWriter();
		th.printStackTrace(new PrintWriter(sw));
		write("ERROR", "", sw.toString());
	}

	private synchronized void write(String level, String id, String text) {
		String prefix = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date()) + "|" + level + "|" + id + "|";
		StringBuilder sb = new StringBuilder();
		String[] lines = String.valueOf(text).split("\r?\n|\r", -1);
		int n = lines.length;
		// a trailing line break gives no empty last line
		if (n > 1 && lines[n - 1].isEmpty()) {
			n--;
		}
		for (int c = 0; c < n; c++) {
			sb.append(prefix).append(lines[c]).append(System.lineSeparator());
		}
		if (out_ != null) {
			try {
				out_.write(sb.toString());
				out_.flush();
				return;
			} catch (IOException e) {
				System.err.println("Cannot write to the log file: " + e.getMessage());
			}
		}
		System.err.print(sb);
	}

	private void closeQuietly() {
		if (out_ != null) {
			try {
				out_.close();
			} catch (IOException e) {
				// nothing more to do
			}
			out_ = null;
		}
	}
}
