/*
 * Sets up one download service for tests against a running container. It publishes the example
 * workspaces, deploys the module's web application and points the service's registered URL pattern
 * at the container; tests then send raw HTTP requests and decode the answers. The static helpers
 * sign in as the default administrator for every core call, so start, publish and token each open
 * their own session. Answer keeps the connection so headers can be read after the body has been
 * read whole into memory. stop must run after the tests to end the container.
 */
package COM.elrolix.webservices.genericdownload;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMERepositoryManager;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMEService;
import COM.elrolix.fmeserver.api.management.security.FMETokenType;
import COM.elrolix.fmeserver.api.management.security.IFMESecurityManager;
import COM.elrolix.start.Container;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The test bed of a download service: its web application, deployed from its module's webapp
 * folder in the program's container, and the example workspaces of this folder's resources
 * published in a repository of the core stand-in.
 */
public final class ServiceFixture {
	/** The repository of the example workspaces. */
	public static final String kRepository = "DownloadSamples";
	/** The example workspace: roads written as CSV and as KML. */
	public static final String kRoads = "roads.fmw";
	/** A workspace that writes nothing. */
	public static final String kCounts = "counts.fmw";
	/** A workspace whose only output is KML: parks. */
	public static final String kParks = "parks.fmw";
	/** The stand-in's default administrator, as an HTTP basic authorization. */
	public static final String kBasicAdmin = "Basic "
			+ Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

	/**
	 * Owned by this fixture; stop is the only call here that ends it.
	 */
	private final Container container_;
	/**
	 * Made of the scheme, the host, the container's port and the context path, with no trailing
	 * slash, so the paths passed to url begin with a slash.
	 */
	private final String base_;

	private ServiceFixture(Container container, String base) {
		container_ = container;
		base_ = base;
	}

	/**
	 * Publishes the example workspaces, then deploys the module's web application at the context
	 * path and starts the container.
	 */
	public static ServiceFixture start(String module, String contextPath) throws Exception {
		// Publishing first makes the repository and workspaces exist before the service can answer
		// its first request.
		publish();
		Container container = new Container(0);
		container.deploy(module + "/src/main/webapp", contextPath);
		container.start();
		// The port is read back after the start, since the container was not given a fixed one.
		String base = "http://localhost:" + container.getPort() + contextPath;
		// the service registered at the context path answers at this container's port
		IFMERepositoryManager repositories = admin().getRepositoryManager();
		// The service's name is the context path without its leading slash, e.g. /fmekmllink gives
		// fmekmllink.
		IFMEService service = repositories.getService(contextPath.substring(1));
		service.setURLPattern(base);
		repositories.updateService(service);
		return new ServiceFixture(container, base);
	}

	public void stop() throws Exception {
		container_.stop();
	}

	/** The URL of a path of the web application, e.g. "/DownloadSamples/roads.fmw?a=b". */
	public String url(String path) {
		return base_ + path;
	}

	public Answer get(String path, String... headers) throws IOException {
		return send("GET", url(path), null, null, headers);
	}

	/**
	 * Sends a request to the URL with the body (none if null) and the headers, given as name,
	 * value, name, value ...
	 */
	public static Answer send(String method, String url, byte[] body, String contentType, String... headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// Redirects come back as their own 3xx answers, so a test can check the status and the
		// Location header itself.
		conn.setInstanceFollowRedirects(false);
		// Headers come in pairs, and a trailing name with no value is ignored; e.g. three strings
		// set only the first pair.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			conn.setDoOutput(true);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		int status = conn.getResponseCode();
		// Answers of 400 and above carry their body on the error stream, which can be null when
		// there is no body.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		}
		// The connection is kept so the header and content type can still be read after the body.
		return new Answer(status, conn, bytes.toByteArray());
	}

	/** An answer of the web application. */
	public static final class Answer {
		public final int status;
		public final byte[] body;
		private final HttpURLConnection conn_;

		Answer(int status, HttpURLConnection conn, byte[] body) {
			this.status = status;
			this.body = body;
			conn_ = conn;
		}

		public String header(String name) {
			return conn_.getHeaderField(name);
		}

		public String contentType() {
			return conn_.getContentType();
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The document of a JSON service response: the member "serviceResponse". */
		public JSONObject json() {
			return new JSONObject(text()).getJSONObject("serviceResponse");
		}

		/** The entries of a zip answer, name to text. */
		public HashMap<String, String> unzip() throws IOException {
			// Each entry is read to its end and decoded as UTF-8; when an entry name repeats, the
			// last text is kept.
			HashMap<String, String> entries = new HashMap<String, String>();
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = zip.read(buf)) > 0;) {
						bytes.write(buf, 0, n);
					}
					entries.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				}
			}
			return entries;
		}
	}

	/** A session of the core stand-in signed in as its default administrator. */
	public static IFMEServerSession admin() throws Exception {
		IFMEServerSession session = FMEServer.createServerSession();
		// Connects to the local core at its fixed port with the default administrator's name and
		// password; the empty map adds no session settings.
		session.init(session.createServerConnectionInfo("localhost", 7071, "admin", "admin"),
				new HashMap<String, String>());
		return session;
	}

	/** A new token of the administrator. */
	public static String token() throws Exception {
		IFMESecurityManager security = admin().getSecurityManager();
		// The random suffix gives every token a new name, so repeated calls do not clash.
		return security.addUserToken("admin", security.createUserToken("test-" + UUID.randomUUID(),
				"download service tests", null, 3600, false, true, FMETokenType.USER));
	}

	/** Publishes (again) the example workspaces in their repository. */
	public static synchronized void publish() throws Exception {
		// Synchronized because checking for the repository and adding it are two calls, and two
		// fixtures starting at once could both find it missing.
		IFMERepositoryManager repositories = admin().getRepositoryManager();
		if (!repositories.repositoryExists(kRepository)) {
			repositories.addRepository(kRepository, "The example workspaces of the download services");
		}
		IFMERepository repository = repositories.getRepository(kRepository);
		for (String name : new String[] { kRoads, kCounts, kParks }) {
			// Items are added from a file path, so each class-path resource is first copied to a
			// temporary file, which is deleted once uploaded.
			File file = File.createTempFile("workspace", ".fmw");
			try (InputStream in = ServiceFixture.class.getResourceAsStream("/workspaces/" + name)) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Updating an existing item lets a rerun replace the copy that an earlier run
			// published.
			if (repository.itemExists(name)) {
				repository.updateItem(name, file.getPath());
			} else {
				repository.addItem(name, file.getPath());
			}
			file.delete();
		}
	}
}
