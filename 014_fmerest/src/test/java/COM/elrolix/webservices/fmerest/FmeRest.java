package COM.elrolix.webservices.fmerest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import COM.elrolix.start.Container;

/**
 * The /fmerest web application as the program deploys it, on the core stand-in, and the calls of
 * its tests (paths below /fmerest) with the workspaces they publish. It is started once for all
 * the tests of a JVM: its Jersey servlets allow one instance each per class loader, and the tests
 * share the module's classes.
 */
public final class FmeRest {
	/** The administrator the core stand-in creates, and the authorization header of that account. */
	public static final String kAdmin = "admin", kAdminPassword = "admin", kAsAdmin = basic(kAdmin, kAdminPassword);
	public static final String kJson = "application/json", kXml = "application/xml",
			kForm = "application/x-www-form-urlencoded", kOctets = "application/octet-stream";
	/** The repository publishRoads publishes the example workspace examples/Samples/roads.fmw to. */
	public static final String kRoads = "AreaTestsRoads", kRoadsWorkspace = "roads.fmw";
	/** The repository publishV2 publishes the test workspace v2/lanes.fmw to. */
	public static final String kV2Repository = "V2Tests", kV2Workspace = "lanes.fmw";
	/** The repository publishLegacy publishes the test workspace legacy/bridges.fmw to, and its item. */
	private static final String kLegacyRepository = "LegacyTests";
	public static final String kLegacyItem = "/repositories/" + kLegacyRepository + "/bridges";

	private static Container container_;
	private static String base_;
	private static boolean roads_, v2_, legacy_;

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

	/** The status, content type, headers and body of a call. */
	public static final class Answer {
		public final int status;
		public final String type;
		public final byte[] bytes;
		public final String body;
		public final HttpURLConnection connection;

		Answer(HttpURLConnection c) throws IOException {
			connection = c;
			status = c.getResponseCode();
			type = c.getContentType();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			bytes = in == null ? new byte[0] : read(in);
			body = new String(bytes, StandardCharsets.UTF_8);
		}

		public String header(String name) {
			return connection.getHeaderField(name);
		}

		public JSONObject json() {
			return new JSONObject(body);
		}

		public JSONArray array() {
			return new JSONArray(body);
		}

		/** Asserts the status, showing the body when it differs; returns this answer. */
		public Answer expect(int expected) {
			assertEquals(expected, status, body);
			return this;
		}
	}

	public static Answer expect(int status, Answer a) {
		return a.expect(status);
	}

	static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = i.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/**
	 * Calls the path with the authorization ("Basic ...", "fmetoken token=...", null for none),
	 * accepting the type (null: the client's default) and sending the body (when not null) as the
	 * content type, with extra headers as name, value pairs.
	 */
	public static Answer send(String authorization, String method, String path, String accept, String contentType,
			byte[] body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
		c.setRequestMethod(method);
		if (accept != null) {
			c.setRequestProperty("Accept", accept);
		}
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

	public static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public static byte[] bytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/** Calls the path as the user (none when null), accepting JSON, with a text body (null for none). */
	public static Answer callAs(String method, String path, String user, String password, String contentType, String body)
			throws Exception {
		return send(user == null ? null : basic(user, password), method, path, kJson, contentType, bytes(body));
	}

	/** A call as the administrator accepting JSON, with a text body (null for none) and extra headers. */
	public static Answer call(String method, String path, String contentType, String body, String... headers)
			throws Exception {
		return send(kAsAdmin, method, path, kJson, contentType, bytes(body), headers);
	}

	public static Answer get(String path) throws Exception {
		return call("GET", path, null, null);
	}

	public static Answer delete(String path) throws Exception {
		return call("DELETE", path, null, null);
	}

	/** A form call as the administrator; see fields. */
	public static Answer form(String method, String path, String body) throws Exception {
		return call(method, path, kForm, body);
	}

	/** A form body of the fields, given as name, value pairs. */
	public static String fields(String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return body.toString();
	}

	/** A JSON call as the administrator; in the body, ' stands for ". */
	public static Answer json(String method, String path, String body) throws Exception {
		return call(method, path, kJson, body == null ? null : body.replace('\'', '"'));
	}

	/** POSTs the JSON (' standing for "), expecting 201; answers the last segment of the Location. */
	public static String create(String path, String body) throws Exception {
		String location = json("POST", path, body).expect(201).header("Location");
		return location.substring(location.lastIndexOf('/') + 1);
	}

	/** Uploads the bytes as the named file (an item or a resource), as the administrator. */
	public static Answer upload(String method, String path, String fileName, byte[] content) throws Exception {
		return send(kAsAdmin, method, path, kJson, kOctets, content, "Content-Disposition",
				"attachment; filename=\"" + fileName + "\"");
	}

	/**
	 * POSTs multipart/form-data as the administrator: parts given as name, file name, content
	 * triples, a null file name making a plain field.
	 */
	public static Answer multipart(String path, String... parts) throws Exception {
		String boundary = "FmeRestTestsBoundary";
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 2 < parts.length; i += 3) {
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(parts[i])
					.append('"');
			if (parts[i + 1] != null) {
				body.append("; filename=\"").append(parts[i + 1]).append("\"\r\nContent-Type: ").append(kOctets);
			}
			body.append("\r\n\r\n").append(parts[i + 2]).append("\r\n");
		}
		body.append("--").append(boundary).append("--\r\n");
		return call("POST", path, "multipart/form-data; boundary=" + boundary, body.toString());
	}

	/** The text of a test resource, e.g. /v3/lanes.fmw. */
	public static String resource(String name) throws IOException {
		return new String(read(FmeRest.class.getResourceAsStream(name)), StandardCharsets.UTF_8);
	}

	public static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The test workspace v3/lanes.fmw. */
	public static byte[] lanes() throws IOException {
		return bytes(resource("/v3/lanes.fmw"));
	}

	/** A token of the administrator, from the v3 token service. */
	public static String token() throws Exception {
		return json("POST", "/v3/tokens", "{'name':'test" + System.nanoTime()
				+ "','enabled':true,'restricted':false,'expirationTimeout':600}").expect(201).json().getString("token");
	}

	/** Makes the repository anew through v3 and publishes the workspace in it. */
	public static void publish(String repository, String workspace, byte[] content) throws Exception {
		delete("/v3/repositories/" + repository);
		form("POST", "/v3/repositories", "name=" + repository).expect(201);
		upload("POST", "/v3/repositories/" + repository + "/items", workspace, content).expect(201);
	}

	/** A call that is given the port of a local listener. */
	public interface PortCall {
		void call(int port) throws Exception;
	}

	/**
	 * The first byte that the server sends to a local listener while the call runs, or -1 when it
	 * sends nothing within 2 s (a plain FTP client waits for the server's greeting).
	 */
	public static int firstByteSent(PortCall call) throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			listener.setSoTimeout(10000);
			CompletableFuture<Integer> first = CompletableFuture.supplyAsync(() -> {
				try (Socket s = listener.accept()) {
					s.setSoTimeout(2000);
					return s.getInputStream().read();
				} catch (IOException e) {
					return -1;
				}
			});
			call.call(listener.getLocalPort());
			return first.get(15, TimeUnit.SECONDS);
		}
	}

	/** Makes the repository anew with the test workspace v3/lanes.fmw. */
	public static void publishLanes(String repository) throws Exception {
		publish(repository, "lanes.fmw", lanes());
	}

	/** Publishes examples/Samples/roads.fmw to kRoads once per JVM. */
	public static synchronized void publishRoads() throws Exception {
		if (!roads_) {
			publish(kRoads, kRoadsWorkspace, Files.readAllBytes(new File("examples/Samples/roads.fmw").toPath()));
			roads_ = true;
		}
	}

	/**
	 * Publishes v2/lanes.fmw to kV2Repository once per JVM, with its source data, the resource
	 * v2/roads.csv (four roads of 1, 2, 4 and 6 lanes).
	 */
	public static synchronized void publishV2() throws Exception {
		if (!v2_) {
			publish(kV2Repository, kV2Workspace, bytes(resource("/v2/" + kV2Workspace)));
			upload("POST", "/v2/repositories/" + kV2Repository + "/items/" + kV2Workspace + "/resources", "roads.csv",
					bytes(resource("/v2/roads.csv"))).expect(201);
			v2_ = true;
		}
	}

	/** Publishes legacy/bridges.fmw to kLegacyRepository through the legacy servlet once per JVM. */
	public static synchronized void publishLegacy() throws Exception {
		if (!legacy_) {
			form("POST", "/repositories.json", "repository=" + kLegacyRepository + "&description=legacy").expect(200);
			call("PUT", kLegacyItem + ".fmw", kOctets, resource("/legacy/bridges.fmw")).expect(200);
			legacy_ = true;
		}
	}

	/** The "serviceResponse" of an answer of the legacy servlets. */
	public static JSONObject doc(Answer a) {
		return a.json().getJSONObject("serviceResponse");
	}
}
