/*
 * Fills HTML page templates from a response document. render gets the text through template, which
 * accepts only plain filter names, loads each resource once and keeps it in a cache shared by all
 * instances. It then replaces each placeholder match with a value built from the title, the status
 * or the document. The content placeholder walks the whole document through content, and all text
 * goes through escape, which uses the same rules as XMLResponse. check lets a missing default
 * template show up before the first request.
 */
package COM.elrolix.webservices.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the HTML pages of a service from page templates. A template filter names the template:
 * "templates/&lt;filter&gt;.html" beside this class; a filter without a template of its own (e.g.
 * a request handler's name) gets the "default" one. A template holds these placeholders:
 * <ul>
 * <li>${title}: the service's title;</li>
 * <li>${status}: the HTTP status of the response;</li>
 * <li>${message}: the node statusInfo's child "message", empty if there is none;</li>
 * <li>${node:NAME}: the top-level node NAME when it is a value, empty otherwise;</li>
 * <li>${content}: the whole document, nodes as definition lists and lists as ordered lists, with
 * http and https addresses as links.</li>
 * </ul>
 * Every value is HTML-escaped.
 */
public class HTMLTemplater {
	/**
	 * Package-visible so callers can name the fallback; render uses it whenever the requested
	 * filter has no template.
	 */
	static final String kDefaultFilter = "default";
	private static final String kDefaultTitle = "Web Service";
	/**
	 * Group 1 is the placeholder name and group 2 the node name after "node:"; other text such as
	 * "${foo}" does not match and stays in the page as written.
	 */
	private static final Pattern kPlaceholder = Pattern.compile("\\$\\{(title|status|message|content|node:([^}]*))\\}");
	/**
	 * No '/' is allowed, so a filter such as "../x" is answered with null and cannot reach a
	 * resource outside the templates folder.
	 */
	private static final Pattern kFilterName = Pattern.compile("[A-Za-z0-9_.-]+");
	/**
	 * Filled lazily and shared across threads. Absent templates are not cached, so they are looked
	 * up again on every call.
	 */
	private static final Map<String, String> templates_ = new ConcurrentHashMap<String, String>();

	private final String title_;

	/**
	 * @param title the service's title shown on its pages; null gives a generic one
	 */
	public HTMLTemplater(String title) {
		title_ = title == null ? kDefaultTitle : title;
	}

	/**
	 * Makes sure the templates can be read.
	 *
	 * @throws ServiceResponseException if the default template cannot be read
	 */
	public void check() throws ServiceResponseException {
		if (template(kDefaultFilter) == null) {
			throw new ServiceResponseException("The HTML template \"" + kDefaultFilter + "\" is missing");
		}
	}

	/**
	 * The page for the document with the template the filter names.
	 */
	public String render(String filter, int status, Map<String, Object> document) throws ServiceResponseException {
		String sTemplate = template(filter);
		if (sTemplate == null) {
			sTemplate = template(kDefaultFilter);
		}
		if (sTemplate == null) {
			throw new ServiceResponseException("The HTML template \"" + kDefaultFilter + "\" is missing");
		}
		// appendReplacement takes a StringBuffer; the extra 1024 characters are only a first guess
		// at room for the values.
		StringBuffer sb = new StringBuffer(sTemplate.length() + 1024);
		Matcher m = kPlaceholder.matcher(sTemplate);
		while (m.find()) {
			String sValue;
			String sName = m.group(1);
			if (sName.equals("title")) {
				sValue = escape(title_);
			} else if (sName.equals("status")) {
				sValue = Integer.toString(status);
			} else if (sName.equals("message")) {
				Object info = document.get("statusInfo");
				// A missing statusInfo, or one that is not a map, gives an empty message instead
				// of failing.
				Object message = info instanceof Map ? ((Map<?, ?>) info).get("message") : null;
				sValue = message == null ? "" : escape(message.toString());
			} else if (sName.equals("content")) {
				StringBuilder sbContent = new StringBuilder();
				content(sbContent, document);
				sValue = sbContent.toString();
			} else {
				Object node = document.get(m.group(2));
				// Only scalar nodes are shown: with jobID=12, "${node:jobID}" gives "12", but a
				// list, map or missing node gives "".
				sValue = node == null || node instanceof Map || node instanceof List ? "" : escape(node.toString());
			}
			// quoteReplacement keeps '$' and '\' in values from being read as group references, so
			// "cost $5" comes out as written.
			m.appendReplacement(sb, Matcher.quoteReplacement(sValue));
		}
		// Copies the text after the last placeholder; without it the page would end there.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The template text, or null when the filter names none.
	 */
	private static String template(String filter) throws ServiceResponseException {
		if (filter == null || !kFilterName.matcher(filter).matches()) {
			return null;
		}
		String sTemplate = templates_.get(filter);
		if (sTemplate == null) {
			// The path is relative to this class's package, so the templates sit in a "templates"
			// folder beside it on the class path.
			InputStream in = HTMLTemplater.class.getResourceAsStream("templates/" + filter + ".html");
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// Read as UTF-8 whatever the platform's default charset.
				sTemplate = new String(out.toByteArray(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new ServiceResponseException(e);
			} finally {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
			// Two threads may load the same template at once; the later put replaces it with the
			// same text.
			templates_.put(filter, sTemplate);
		}
		return sTemplate;
	}

	/**
	 * A map becomes a dl with a dt/dd pair per entry in iteration order, a list an ol with an li
	 * per item, null nothing; e.g. {"jobID": 12} gives "<dl><dt>jobID</dt><dd>12</dd></dl>".
	 */
	private static void content(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append("<dl>");
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) value).entrySet()) {
				sb.append("<dt>").append(escape(String.valueOf(ent.getKey()))).append("</dt><dd>");
				content(sb, ent.getValue());
				sb.append("</dd>");
			}
			sb.append("</dl>");
		} else if (value instanceof List) {
			sb.append("<ol>");
			for (Object item : (List<?>) value) {
				sb.append("<li>");
				content(sb, item);
				sb.append("</li>");
			}
			sb.append("</ol>");
		} else if (value != null) {
			String s = value.toString();
			if (s.startsWith("http://") || s.startsWith("https://")) {
				sb.append("<a href=\"").append(escape(s)).append("\">").append(escape(s)).append("</a>");
			} else {
				sb.append(escape(s));
			}
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		XMLResponse.escape(sb, s);
		return sb.toString();
	}
}
