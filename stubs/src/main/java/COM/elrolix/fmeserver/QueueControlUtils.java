// Stands in for the core server's job routing helpers (COM.elrolix.fmeserver.QueueControlUtils).
package COM.elrolix.fmeserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expression of a repository job routing rule: the repositories whose jobs it routes, each in
 * double quotes, separated by commas, e.g. "Samples","Dashboards". An expression with no quoted
 * name (such as a metrics rule) names no repository.
 */
public final class QueueControlUtils {
	private static final Pattern kQuoted = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	private QueueControlUtils() {
	}

	/** The repository names of the expression, in order, as a list the caller may change. */
	public static List<String> decodeRepositoryRule(String rule) {
		List<String> names = new ArrayList<>();
		if (rule != null) {
			Matcher matcher = kQuoted.matcher(rule);
			while (matcher.find()) {
				names.add(matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\"));
			}
		}
		return names;
	}

	public static String encodeRepositoryRule(List<String> repositories) {
		StringBuilder rule = new StringBuilder();
		for (String repository : repositories) {
			if (rule.length() > 0) {
				rule.append(',');
			}
			rule.append('"').append(repository.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return rule.toString();
	}
}
