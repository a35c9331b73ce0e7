package COM.elrolix.webservices.fmerest.v3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import COM.elrolix.webservices.fmerest.FmeRest;

/**
 * Calls of the v3 tests of notifications, system events, resources, projects, automations, apps,
 * version control and deployments, and the repository their jobs run a workspace of. In JSON
 * bodies given to json and create, ' stands for ".
 */
final class AreaCalls {
	/** The repository the example workspace examples/Samples/roads.fmw is published to. */
	static final String kRepository = "AreaTestsRoads", kWorkspace = "roads.fmw";

	private static boolean published_;

	private AreaCalls() {
	}

	/** The status, headers and raw body of a call. */
	static final class Raw {
		final int status;
		final HttpURLConnection connection;
		final byte[] body;

		Raw(HttpURLConnection c) throws IOException {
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
			body = out.toByteArray();
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		String header(String name) {
			return connection.getHeaderField(name);
		}
	}

	/**
	 * Calls the v3 path, as the administrator when signIn, accepting the type and sending the body
	 * (when not null) as the content type, with extra headers as name, value pairs.
	 */
	static Raw send(boolean signIn, String method, String path, String accept, String contentType, byte[] body,
			String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FmeRest.base() + "/v3" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", accept);
		if (signIn) {
			String credentials = FmeRest.kAdmin + ":" + FmeRest.kAdminPassword;
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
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
		return new Raw(c);
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A JSON call as the administrator. */
	static FmeRest.Answer json(String method, String path, String body) throws Exception {
		return FmeRest.call(method, "/v3" + path, FmeRest.kAdmin, FmeRest.kAdminPassword, "application/json",
				body == null ? null : body.replace('\'', '"'));
	}

	/** POSTs the JSON, expecting 201; answers the last segment of the Location. */
	static String create(String path, String body) throws Exception {
		Raw r = send(true, "POST", path, "application/json", "application/json", bytes(body.replace('\'', '"')));
		if (r.status != 201) {
			throw new AssertionError(r.status + " " + r.text());
		}
		String location = r.header("Location");
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/** A form call as the administrator; fields are name, value pairs. */
	static FmeRest.Answer form(String method, String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return FmeRest.call(method, "/v3" + path, FmeRest.kAdmin, FmeRest.kAdminPassword,
				"application/x-www-form-urlencoded", body.toString());
	}

	static FmeRest.Answer get(String path) throws Exception {
		return FmeRest.get("/v3" + path);
	}

	/** Publishes examples/Samples/roads.fmw to kRepository once per JVM. */
	static synchronized void publishRoads() throws Exception {
		if (!published_) {
			form("POST", "/repositories", "name", kRepository);
			Raw r = send(true, "POST", "/repositories/" + kRepository + "/items", "application/json", "application/octet-stream",
					Files.readAllBytes(new File("examples/Samples/roads.fmw").toPath()),
					"Content-Disposition", "attachment; filename=\"" + kWorkspace + "\"");
			if (r.status != 201 && r.status != 409) {
				throw new AssertionError(r.status + " " + r.text());
			}
			published_ = true;
		}
	}
}
