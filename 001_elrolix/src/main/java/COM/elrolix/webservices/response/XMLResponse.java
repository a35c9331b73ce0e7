/*
 * Writes the response document as XML. send starts with the UTF-8 declaration and has element
 * recurse from the root name: map entries become child elements, lists repeat their key per item,
 * and other values become escaped text. The status and content type are set only once the whole
 * text is built. elementName turns keys into legal XML names, and escape is shared with
 * HTMLTemplater.
 */
package COM.elrolix.webservices.response;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

/**
 * Writes the document as XML: one root element, an element per node and child, and a list as
 * one element per entry, each named after the list's key. Collections of beans are wrapped under
 * their entries' names (the CollectionWrapped dialect).
 */
public class XMLResponse extends AbstractServiceResponse {
	public XMLResponse() {
		this(null);
	}

	public XMLResponse(String root) {
		super(root, new ServiceTypeSerializer());
		getSerializer().setDialect(SyntaxDialect.CollectionWrapped);
	}

	@Override
	public String getType() {
		return "xml";
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		Map<String, Object> doc = documentToSend();
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		element(sb, getRoot(), doc);
		resp.setStatus(getStatus());
		resp.setContentType("application/xml");
		resp.setCharacterEncoding("UTF-8");
		Writer out = resp.getWriter();
		out.write(sb.toString());
		out.flush();
	}

	private static void element(StringBuilder sb, String sKey, Object value) {
		// A list has no element of its own: key "job" with [1, 2] gives
		// "<job>1</job><job>2</job>", and an empty list writes nothing.
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				element(sb, sKey, item);
			}
			return;
		}
		String sName = elementName(sKey);
		sb.append('<').append(sName).append('>');
		if (value instanceof Map) {
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) value).entrySet()) {
				element(sb, String.valueOf(ent.getKey()), ent.getValue());
			}
		} else if (value != null) {
			escape(sb, value.toString());
		}
		sb.append("</").append(sName).append('>');
	}

	/**
	 * A key as an XML name: characters other than letters, digits, '_', '-' and '.' become '_',
	 * and a name not starting with a letter or '_' gets a leading '_'.
	 */
	private static String elementName(String sKey) {
		// Example: key "2 items" becomes "2_items" and, since it starts with a digit, "_2_items";
		// an empty key becomes "_". Non-ASCII letters are kept.
		StringBuilder sb = new StringBuilder(sKey.length() + 1);
		for (int c = 0; c < sKey.length(); c++) {
			char ch = sKey.charAt(c);
			sb.append(Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.' ? ch : '_');
		}
		if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_')) {
			sb.insert(0, '_');
		}
		return sb.toString();
	}

	/**
	 * Package-visible so HTMLTemplater escapes with the same rules; both quote kinds are escaped,
	 * so the text also fits in attribute values.
	 */
	static void escape(StringBuilder sb, String s) {
		for (int c = 0; c < s.length(); c++) {
			char ch = s.charAt(c);
			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				// characters XML 1.0 does not allow are left out
				if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r') {
					sb.append(ch);
				}
			}
		}
	}
}
