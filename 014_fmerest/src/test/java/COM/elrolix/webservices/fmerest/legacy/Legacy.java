package COM.elrolix.webservices.fmerest.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import org.json.JSONObject;

import COM.elrolix.webservices.fmerest.FmeRest;
import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/**
 * Calls of the legacy tests on the deployed /fmerest (RestServlet at /fmerest/&lt;root&gt;,
 * NewRESTServlet at /fmerest/api, /fmerest/notifications and /fmerest/security), and the
 * repository holding the test workspace legacy/bridges.fmw.
 */
final class Legacy {
	static final String kRepository = "LegacyTests", kItem = "/repositories/LegacyTests/bridges";
	static final String kForm = "application/x-www-form-urlencoded", kOctet = "application/octet-stream";
	private static final String kBoundary = "LegacyTestsBoundary";

	private static boolean published_;

	private Legacy() {
	}

	/** Calls the path as the administrator, sending the body (when not null) as the type. */
	static Answer call(String method, String path, String contentType, String body) throws Exception {
		return FmeRest.call(method, path, FmeRest.kAdmin, FmeRest.kAdminPassword, contentType, body);
	}

	static Answer get(String path) throws Exception {
		return FmeRest.get(path);
	}

	static Answer form(String method, String path, String body) throws Exception {
		return call(method, path, kForm, body);
	}

	/** Asserts the status, showing the body when it differs; returns the answer. */
	static Answer expect(int status, Answer a) {
		assertEquals(status, a.status, a.body);
		return a;
	}

	/** The "serviceResponse" of a JSON answer. */
	static JSONObject doc(Answer a) {
		return new JSONObject(a.body).getJSONObject("serviceResponse");
	}

	/** A text file of the test resources' legacy folder. */
	static String resource(String name) throws Exception {
		try (InputStream in = Legacy.class.getResourceAsStream("/legacy/" + name);
				Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Posts multipart form data: a text field and a file, as the administrator. */
	static Answer upload(String path, String field, String value, String fileName, String content) throws Exception {
		String body = "--" + kBoundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value
				+ "\r\n--" + kBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--" + kBoundary + "--\r\n";
		return call("POST", path, "multipart/form-data; boundary=" + kBoundary, body);
	}

	/**
	 * Calls the path as the administrator with a binary body (when not null), sending the extra
	 * headers (name, value pairs); returns the connection, its answer read into the bytes.
	 */
	static HttpURLConnection raw(String method, String path, String contentType, byte[] body, ByteArrayOutputStream bytes,
			String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FmeRest.base() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
				(FmeRest.kAdmin + ":" + FmeRest.kAdminPassword).getBytes(StandardCharsets.UTF_8)));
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
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		}
		return c;
	}

	/** The repository LegacyTests with the workspace bridges.fmw, published once per JVM. */
	static synchronized void publish() throws Exception {
		if (!published_) {
			expect(200, form("POST", "/repositories.json", "repository=" + kRepository + "&description=legacy"));
			expect(200, call("PUT", kItem + ".fmw", kOctet, resource("bridges.fmw")));
			published_ = true;
		}
	}

	/** A token of the administrator, from the v3 token service. */
	static String token() throws Exception {
		Answer a = call("POST", "/v3/tokens", "application/json",
				"{\"name\":\"legacy" + System.nanoTime() + "\",\"enabled\":true,\"restricted\":false,\"expirationTimeout\":600}");
		return new JSONObject(expect(201, a).body).getString("token");
	}
}
