package COM.elrolix.webservices.fmerest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import COM.elrolix.start.Container;

/**
 * The /fmerest web application as the program deploys it, on the core stand-in. It is started once
 * for all the tests of a JVM: its Jersey servlets allow one instance each per class loader, and
 * the tests share the module's classes.
 */
public final class FmeRest {
	/** The administrator the core stand-in creates. */
	public static final String kAdmin = "admin", kAdminPassword = "admin";

	private static Container container_;
	private static String base_;

	private FmeRest() {
	}

	/** http://localhost:port/fmerest, the application started on first use. */
	public static synchronized String base() throws Exception {
		if (base_ == null) {
			Container container = new Container(0);
			container.deploy("014_fmerest/src/main/webapp", "/fmerest");
			try {
				container.start();
			} catch (Exception e) {
				container.stop();
				throw e;
			}
			container_ = container;
			base_ = "http://localhost:" + container.getPort() + "/fmerest";
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					container_.stop();
				} catch (Exception e) {
					// the JVM ends anyway
				}
			}));
		}
		return base_;
	}

	/** The status, content type and body of a call. */
	public static final class Answer {
		public final int status;
		public final String type;
		public final String body;

		Answer(HttpURLConnection c) throws IOException {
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
			body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Calls the path (below /fmerest) with the method, signed in with basic authentication when a
	 * user is given, sending the body (when not null) as the content type.
	 */
	public static Answer call(String method, String path, String user, String password, String contentType, String body)
			throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Accept", "application/json");
		if (user != null) {
			String credentials = user + ":" + password;
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Answer(c);
	}

	/** GET as the administrator. */
	public static Answer get(String path) throws Exception {
		return call("GET", path, kAdmin, kAdminPassword, null, null);
	}
}
