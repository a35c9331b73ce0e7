/*
 * Writes the response document as JSON with org.json's JSONWriter. send opens an object, writes
 * the root name as its only key and hands the document to write, which walks maps into objects,
 * lists into arrays and passes any other value to JSONWriter.value. Status, content type and
 * encoding are set before the writer is fetched.
 */
package COM.elrolix.webservices.response;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONWriter;

import COM.elrolix.web.marshaling.writer.ServiceTypeSerializer;
import COM.elrolix.webservices.SyntaxDialect;

/**
 * Writes the document as a JSON object holding one member, the root, whose members are the
 * top-level nodes in the order they were added: {"serviceResponse": {"statusInfo": {...}}}.
 * Collections of beans are plain arrays (the Default dialect).
 */
public class JSONResponse extends AbstractServiceResponse {
	public JSONResponse() {
		this(null);
	}

	public JSONResponse(String root) {
		super(root, new ServiceTypeSerializer());
		getSerializer().setDialect(SyntaxDialect.Default);
	}

	@Override
	public String getType() {
		return "json";
	}

	@Override
	public void send(HttpServletResponse resp) throws IOException {
		Map<String, Object> doc = documentToSend();
		// These must be set before getWriter; a character encoding set after getWriter no longer
		// applies to the writer.
		resp.setStatus(getStatus());
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		Writer out = resp.getWriter();
		try {
			JSONWriter writer = new JSONWriter(out);
			writer.object();
			writer.key(getRoot());
			write(writer, doc);
			writer.endObject();
		} catch (JSONException e) {
			// Wrapped so send keeps the IOException of its signature; message and cause are kept.
			throw new IOException(e.getMessage(), e);
		}
		out.flush();
	}

	private static void write(JSONWriter writer, Object value) throws JSONException {
		if (value instanceof Map) {
			writer.object();
			for (Map.Entry<?, ?> ent : ((Map<?, ?>) value).entrySet()) {
				// Keys are turned into text with String.valueOf, so a null key is written as
				// "null".
				writer.key(String.valueOf(ent.getKey()));
				write(writer, ent.getValue());
			}
			writer.endObject();
		} else if (value instanceof List) {
			writer.array();
			for (Object item : (List<?>) value) {
				write(writer, item);
			}
			writer.endArray();
		} else {
			writer.value(value);
		}
	}
}
