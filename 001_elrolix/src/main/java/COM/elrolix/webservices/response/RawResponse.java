/*
 * Flattens the response document into "path=value" text lines. send hands each top-level node to
 * lines, which recurses through maps by extending the dotted path and through lists by repeating
 * the same path. The whole text is built before status, type and encoding are set and written as
 * UTF-8 plain text.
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
 * Writes the document as plain text, one "name=value" line per value: a child's name is its
 * path of names joined by '.', and each entry of a list repeats the list's name, e.g.
 * <pre>
 * statusInfo.status=success
 * jobID=12
 * </pre>
 */
public class RawResponse extends AbstractServiceResponse {
	public RawResponse() {
		super(null, new ServiceTypeSerializer());
		getSerializer().setDialect(SyntaxDialect.Default);
	}

	@Override
	public String getType() {
		return "raw";
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		Map<String, Object> doc = documentToSend();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> ent : doc.entrySet()) {
			lines(sb, ent.getKey(), ent.getValue());
		}
		resp.setStatus(getStatus());
		resp.setContentType("text/plain");
		resp.setCharacterEncoding("UTF-8");
		Writer out = resp.getWriter();
		out.write(sb.toString());
		out.flush();
	}

	private static void lines(StringBuilder sb, String sPath, Object value) {
		if (value instanceof Map) {
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) value).entrySet()) {
				// Example: statusInfo holding {status: success} gives the path
				// "statusInfo.status".
				lines(sb, sPath + '.' + ent.getKey(), ent.getValue());
			}
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				// Items keep the list's path: tags=[a, b] gives "tags=a" and "tags=b", and an
				// empty list writes no line.
				lines(sb, sPath, item);
			}
		} else {
			// A null value writes the name with nothing after '=', e.g. "jobID=".
			sb.append(sPath).append('=').append(value == null ? "" : value.toString()).append('\n');
		}
	}
}
