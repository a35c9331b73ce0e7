package COM.elrolix.webservices.fmerest.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import COM.elrolix.webservices.fmerest.FmeRest;

/**
 * Calls of the v2 tests on the deployed /fmerest/v2, and the repository their jobs run the test
 * workspace v2/lanes.fmw of.
 */
final class V2 {
	/** The repository and workspace of the tests (published once per JVM). */
	static final String kRepository = "V2Tests", kWorkspace = "lanes.fmw";
	static final String kJson = "application/json", kXml = "application/xml", kForm = "application/x-www-form-urlencoded",
			kOctet = "application/octet-stream";

	private static boolean published_;

	private V2() {
	}

	/** The status, headers and body of a call. */
	static final class Answer {
		final int status;
		final HttpURLConnection connection;
		final byte[] bytes;
		final String body;

		Answer(HttpURLConnection c) throws IOException {
			connection = c;
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				try (InputStream i = in) {
					byte[] buf = new byte[4096];
					for (int n; (n = i.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
			}
			bytes = out.toByteArray();
			body = new String(bytes, StandardCharsets.UTF_8);
		}

		String header(String name) {
			return connection.getHeaderField(name);
		}

		JSONObject object() {
			return new JSONObject(body);
		}

		JSONArray array() {
			return new JSONArray(body);
		}

		/** Asserts the status, showing the body when it differs; returns this answer. */
		Answer expect(int expected) {
			assertEquals(expected, status, body);
			return this;
		}
	}

	/**
	 * Calls /fmerest/v2 + path with the authorization header (null for none), accepting the type and
	 * sending the body (when not null) as the content type, with extra headers as name, value pairs.
	 */
	static Answer send(String authorization, String method, String path, String accept, String contentType, byte[] body,
			String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FmeRest.base() + "/v2" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", accept);
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		for (int i = 0; i + 1 < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		return new Answer(c);
	}

	static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** As the administrator, accepting JSON. */
	static Answer call(String method, String path, String contentType, String body, String... headers) throws Exception {
		return send(basic(FmeRest.kAdmin, FmeRest.kAdminPassword), method, path, kJson, contentType,
				body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
	}

	static Answer get(String path) throws Exception {
		return call("GET", path, null, null);
	}

	static Answer form(String method, String path, String form) throws Exception {
		return call(method, path, kForm, form);
	}

	static Answer json(String method, String path, String json) throws Exception {
		return call(method, path, kJson, json);
	}

	/** An octet-stream upload of the text as the file name. */
	static Answer upload(String method, String path, String name, String text) throws Exception {
		return call(method, path, kOctet, text, "Content-Disposition", "attachment; filename=\"" + name + "\"");
	}

	/** A multipart/form-data upload of the files: name, text pairs. */
	static Answer multipart(String path, String... files) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < files.length; i += 2) {
			sb.append("--v2b\r\nContent-Disposition: form-data; name=\"f").append(i).append("\"; filename=\"")
					.append(files[i]).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(files[i + 1])
					.append("\r\n");
		}
		sb.append("--v2b--\r\n");
		return call("POST", path, "multipart/form-data; boundary=v2b", sb.toString());
	}

	/** The text of a test resource. */
	static String resource(String name) throws IOException {
		try (InputStream in = V2.class.getResourceAsStream("/v2/" + name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Makes the test repository (through v3, as v2 has no call for it) and publishes the workspace
	 * with its source data, the resource roads.csv (four roads of 1, 2, 4 and 6 lanes).
	 */
	static synchronized void publish() throws Exception {
		if (!published_) {
			FmeRest.call("POST", "/v3/repositories", FmeRest.kAdmin, FmeRest.kAdminPassword, kForm,
					"name=" + kRepository + "&description=v2");
			String item = "/repositories/" + kRepository + "/items";
			Answer a = upload("POST", item, kWorkspace, resource(kWorkspace));
			if (a.status != 409) {
				a.expect(201);
			}
			a = upload("POST", item + "/" + kWorkspace + "/resources", "roads.csv", resource("roads.csv"));
			if (a.status != 409) {
				a.expect(201);
			}
			published_ = true;
		}
	}
}
