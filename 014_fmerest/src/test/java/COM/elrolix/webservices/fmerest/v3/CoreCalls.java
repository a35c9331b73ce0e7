package COM.elrolix.webservices.fmerest.v3;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

import COM.elrolix.webservices.fmerest.FmeRest;

/**
 * Calls of the v3 tests of repositories, transformations, job routes, services, schedules, info and
 * management: any method, accept type, headers and body, signed in as the administrator; and the
 * test workspace v3/lanes.fmw published in a repository of the tests.
 */
final class CoreCalls {
	static final String kJson = "application/json", kForm = "application/x-www-form-urlencoded",
			kOctets = "application/octet-stream";

	private CoreCalls() {
	}

	/** The status, content type, headers and body of a call. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;
		final String body;
		private final HttpURLConnection c_;

		Reply(HttpURLConnection c) throws IOException {
			c_ = c;
			status = c.getResponseCode();
			type = c.getContentType();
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
			return c_.getHeaderField(name);
		}

		JSONObject json() {
			return new JSONObject(body);
		}

		/** Asserts the status and returns this reply. */
		Reply expect(int expected) {
			assertEquals(expected, status, body);
			return this;
		}
	}

	/**
	 * Calls the v3 path with the authorization ("Basic ..." or "fmetoken token=...", null for none),
	 * accepting JSON unless a header says otherwise; headers are name, value pairs.
	 */
	static Reply send(String authorization, String method, String path, String contentType, byte[] body,
			String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FmeRest.base() + "/v3" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", kJson);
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
		return new Reply(c);
	}

	static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	/** A call as the administrator with a text body (null for none) of the content type. */
	static Reply call(String method, String path, String contentType, String body, String... headers) throws Exception {
		return send(basic(FmeRest.kAdmin, FmeRest.kAdminPassword), method, path, contentType,
				body == null ? null : body.getBytes(StandardCharsets.UTF_8), headers);
	}

	static Reply get(String path) throws Exception {
		return call("GET", path, null, null);
	}

	static Reply delete(String path) throws Exception {
		return call("DELETE", path, null, null);
	}

	static Reply json(String method, String path, String body) throws Exception {
		return call(method, path, kJson, body);
	}

	static Reply form(String method, String path, String body) throws Exception {
		return call(method, path, kForm, body);
	}

	/** Uploads the bytes as the named file (an item or a resource). */
	static Reply upload(String method, String path, String fileName, byte[] content) throws Exception {
		return send(basic(FmeRest.kAdmin, FmeRest.kAdminPassword), method, path, kOctets, content,
				"Content-Disposition", "attachment; filename=\"" + fileName + "\"");
	}

	/** A multipart/form-data body of the named files, each given as file name then content. */
	static Reply multipart(String path, String... files) throws Exception {
		String boundary = "v3corecallsboundary";
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < files.length; i += 2) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file").append(i)
					.append("\"; filename=\"").append(files[i]).append("\"\r\nContent-Type: ").append(kOctets)
					.append("\r\n\r\n").append(files[i + 1]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		return call("POST", path, "multipart/form-data; boundary=" + boundary, body.toString());
	}

	/** The test workspace, v3/lanes.fmw of the test resources. */
	static byte[] lanes() throws IOException {
		try (InputStream in = CoreCalls.class.getResourceAsStream("/v3/lanes.fmw")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Makes the repository (anew) and publishes lanes.fmw in it. */
	static void publishLanes(String repository) throws Exception {
		delete("/repositories/" + repository);
		form("POST", "/repositories", "name=" + repository).expect(201);
		upload("POST", "/repositories/" + repository + "/items", "lanes.fmw", lanes()).expect(201);
	}
}
