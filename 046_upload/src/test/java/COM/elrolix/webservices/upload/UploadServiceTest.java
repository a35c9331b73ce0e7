/*
 * Exercises the upload service by deploying its webapp folder in a fresh Container on a free port
 * and sending requests under a repository whose name ends in eight random UUID characters, so each
 * run starts with nothing uploaded. The helpers call, put and post all sign in with admin basic
 * credentials, and post builds its multipart body by hand. The tests check JSON and XML listings
 * against the files under data/uploads/<repository>/<workspace>/admin, archive extraction,
 * sign-in, refusals, and a job that reads an uploaded file. After the tests, the run's repository
 * folder is deleted.
 */
package COM.elrolix.webservices.upload;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.start.Container;
import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

/**
 * The data upload service as the program deploys it (/fmedataupload), signed in to the core
 * stand-in as its default administrator.
 */
public class UploadServiceTest {
	private static Container container_;
	private static String base_;
	/** A repository of this run's own, so earlier runs' uploads don't show. */
	private static final String kRepository = "UploadTest" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void start() throws Exception {
		container_ = new Container(0);
		container_.deploy("046_upload/src/main/webapp", "/fmedataupload");
		container_.start();
		// Port 0 at construction lets the system pick a free port, and getPort reads it back, so
		// base_ is built only after start.
		base_ = "http://localhost:" + container_.getPort() + "/fmedataupload/" + kRepository + "/";
	}

	@AfterAll
	static void stop() throws Exception {
		container_.stop();
		// Only this run's repository goes here. The job test's folder under
		// ServiceFixture.kRepository is removed by that test itself.
		FileUtils.deleteDirectory(new File("data/uploads", kRepository));
	}

	private static Answer call(String method, String path) throws IOException {
		return ServiceFixture.send(method, base_ + path, null, null, "Authorization", kBasicAdmin);
	}

	private static Answer put(String path, byte[] content) throws IOException {
		return ServiceFixture.send("PUT", base_ + path, content, "application/octet-stream", "Authorization", kBasicAdmin);
	}

	/** POSTs the files as multipart/form-data (name, content, name, content, ...). */
	private static Answer post(String path, Object... files) throws IOException {
		// The boundary carries a random UUID so it does not clash with the part contents. Each
		// part opens with --boundary, and the body closes with --boundary-- as multipart/form-data
		// requires.
		String boundary = "----upload" + UUID.randomUUID();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// files alternates name and bytes, so an odd count makes files[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i += 2) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + files[i]
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write((byte[]) files[i + 1]);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return ServiceFixture.send("POST", base_ + path, out.toByteArray(), "multipart/form-data; boundary=" + boundary,
				"Authorization", kBasicAdmin);
	}

	/**
	 * Collects the names of one kind (file, folder or archive) from a listing's files object,
	 * sorted so that assertions don't depend on listing order. A kind that is absent gives an
	 * empty list.
	 */
	private static List<String> names(JSONObject files, String kind) {
		List<String> v = new ArrayList<>();
		JSONArray a = files.optJSONArray(kind);
		for (int i = 0; a != null && i < a.length(); i++) {
			v.add(a.getJSONObject(i).getString("name"));
		}
		Collections.sort(v);
		return v;
	}

	private static byte[] zip(String name, String content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream in try-with-resources writes the zip's central directory before the
		// bytes are taken.
		try (ZipOutputStream z = new ZipOutputStream(bytes)) {
			z.putNextEntry(new ZipEntry(name));
			z.write(content.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return bytes.toByteArray();
	}

	/** Files posted to a workspace are listed, with the paths jobs read them by. */
	@Test
	void postedFilesAreListed() throws Exception {
		JSONObject posted = post("post.fmw", "a.txt", "alpha".getBytes(StandardCharsets.UTF_8), "b.csv", "x,y\n1,2\n".getBytes(StandardCharsets.UTF_8)).json();
		assertEquals("success", posted.getJSONObject("statusInfo").getString("status"));
		assertEquals("admin", posted.getString("session"));
		assertEquals(java.util.Arrays.asList("a.txt", "b.csv"), names(posted.getJSONObject("files"), "file"));

		JSONObject listed = call("GET", "post.fmw?opt_fullpath=true").json().getJSONObject("files");
		JSONArray files = listed.getJSONArray("file");
		assertEquals(2, files.length());
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			String path = f.getString("path");
			// With opt_fullpath=true a path is $(FME_DATA_REPOSITORY), then repository, workspace,
			// session user and file name, e.g.
			// $(FME_DATA_REPOSITORY)/<repository>/post.fmw/admin/a.txt.
			assertEquals("$(FME_DATA_REPOSITORY)/" + kRepository + "/post.fmw/admin/" + f.getString("name"), path);
			// $(FME_DATA_REPOSITORY) is the upload folder
			File onDisk = new File("data/uploads", path.substring("$(FME_DATA_REPOSITORY)/".length()));
			// The reported size must match the file found on disk by putting data/uploads in place
			// of the placeholder.
			assertEquals(onDisk.length(), f.getLong("size"));
		}
	}

	/**
	 * A job reads an uploaded file by the path the listing gives, passed as /fmedatadownload passes
	 * it (fme_CSV_IN_DATASET becomes the engine directive CSV_IN_DATASET).
	 */
	@Test
	void uploadedFileIsReadByAJob() throws Exception {
		ServiceFixture.publish();
		String workspace = "/fmedataupload/" + ServiceFixture.kRepository + "/" + ServiceFixture.kRoads;
		String url = "http://localhost:" + container_.getPort() + workspace;
		byte[] csv = "name,lanes\nUpload Lane,1\n".getBytes(StandardCharsets.UTF_8);
		try {
			// The job's input path is taken from the PUT answer's listing, whose first and only
			// file is the upload.
			String path = ServiceFixture.send("PUT", url + "/uploaded.csv?opt_fullpath=true", csv, null, "Authorization", kBasicAdmin).json().getJSONObject("files").getJSONArray("file").getJSONObject(0).getString("path");

			IFMEServerSession admin = ServiceFixture.admin();
			IFMETransformationRequest request = admin.createTransformationRequest("fmedatadownload", ServiceFixture.kRepository, ServiceFixture.kRoads);
			request.setFMEDirective("CSV_IN_DATASET", path);
			IFMETransformationResult result = admin.getTransformationManager().transactJob(request);
			assertTrue(result.getResultSuccess(), result.getStatusMessage());
			File written = new File(result.getStringProperty("OutputLocation"), "roads.csv");
			assertTrue(new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8).contains("Upload Lane"));
			admin.disconnect();
		} finally {
			// This folder lies under the shared repository rather than this run's, so it is
			// removed here even when the job or an assertion fails.
			FileUtils.deleteDirectory(new File("data/uploads/" + ServiceFixture.kRepository + "/" + ServiceFixture.kRoads));
		}
	}

	/** An uploaded zip is extracted on request; its contents list under the archive's name. */
	@Test
	void archivesAreExtracted() throws Exception {
		post("zip.fmw", "d.zip", zip("inner/c.txt", "gamma"));
		// opt_pathlevel=-1 lists every level below the workspace folder, which is how the
		// extracted file shows under the archive's name.
		JSONObject files = call("POST", "zip.fmw?opt_extractarchive=true&opt_pathlevel=-1").json().getJSONObject("files");
		assertEquals(Collections.singletonList("d.zip"), names(files, "archive"));
		assertEquals(Collections.singletonList("d.zip/inner/c.txt"), names(files, "file"));
		// the folders are the requested one and the archive's own; the extraction folder is not shown
		assertEquals(java.util.Arrays.asList("", "d.zip/inner"), names(files, "folder"));

		// one level deep by default: the archive, not what was extracted from it
		JSONObject top = call("GET", "zip.fmw").json().getJSONObject("files");
		assertEquals(Collections.singletonList("d.zip"), names(top, "archive"));
		assertEquals(Collections.emptyList(), names(top, "file"));

		JSONObject inside = call("GET", "zip.fmw/d.zip/inner").json().getJSONObject("files");
		assertEquals(Collections.singletonList("c.txt"), names(inside, "file"));

		// deleting the archive removes what was extracted from it
		call("DELETE", "zip.fmw/d.zip");
		// Extracted contents live beside the archive in a folder named __fmearch_, the archive
		// name and _, and the archive's DELETE removes that folder too.
		assertFalse(new File("data/uploads/" + kRepository + "/zip.fmw/admin/__fmearch_d.zip_").exists());
	}

	@Test
	void putWritesAndDeleteRemovesAFile() throws Exception {
		// The first PUT creates the file and answers 201. The second overwrites it with the new
		// contents and answers 200.
		assertEquals(201, put("put.fmw/p.txt", "one".getBytes(StandardCharsets.UTF_8)).status);
		assertEquals(200, put("put.fmw/p.txt", "two!".getBytes(StandardCharsets.UTF_8)).status);
		File f = new File("data/uploads/" + kRepository + "/put.fmw/admin/p.txt");
		assertEquals("two!", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

		Answer deleted = call("DELETE", "put.fmw/p.txt");
		assertEquals(200, deleted.status);
		assertEquals("success", deleted.json().getJSONObject("statusInfo").getString("status"));
		assertFalse(f.exists());
		// A second DELETE of the same file finds nothing and answers 404.
		assertEquals(404, call("DELETE", "put.fmw/p.txt").status);
	}

	@Test
	void xmlAnswer() throws Exception {
		put("xml.fmw/x.txt", "x".getBytes(StandardCharsets.UTF_8));
		Answer a = call("GET", "xml.fmw?opt_responseformat=xml");
		assertEquals(200, a.status);
		assertTrue(a.contentType().contains("xml"), a.contentType());
		assertTrue(a.text().contains("<name>x.txt</name>"), a.text());
		assertTrue(a.text().contains("<status>success</status>"), a.text());
	}

	/** The filter signs a request in by its token, else by HTTP basic. */
	@Test
	void signIn() throws Exception {
		Answer none = ServiceFixture.send("GET", base_ + "auth.fmw", null, null);
		assertEquals(401, none.status);
		assertTrue(none.header("WWW-Authenticate").startsWith("Basic"));

		String wrong = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes(StandardCharsets.UTF_8));
		assertEquals(401, ServiceFixture.send("GET", base_ + "auth.fmw", null, null, "Authorization", wrong).status);
		// An unknown token is refused with 401, just as wrong basic credentials are.
		assertEquals(401, ServiceFixture.send("GET", base_ + "auth.fmw?token=0123456789abcdef", null, null).status);

		// A token from ServiceFixture.token is accepted both as the token query parameter and in
		// an Authorization header of the fmetoken scheme.
		String token = ServiceFixture.token();
		assertEquals(200, ServiceFixture.send("GET", base_ + "auth.fmw?token=" + token, null, null).status);
		assertEquals(200, ServiceFixture.send("GET", base_ + "auth.fmw", null, null, "Authorization", "fmetoken token=" + token).status);
	}

	@Test
	void refusedRequests() throws Exception {
		Answer html = call("GET", "ref.fmw?opt_responseformat=html");
		// html is a format name the service knows but does not produce, so it answers 501. yaml is
		// not a format at all, so it answers 400.
		assertEquals(501, html.status);

		Answer unknown = call("GET", "ref.fmw?opt_responseformat=yaml");
		assertEquals(400, unknown.status);

		// a repository without a workspace
		Answer noWorkspace = call("GET", "");
		assertEquals(404, noWorkspace.status);
		assertEquals("failure", noWorkspace.json().getJSONObject("statusInfo").getString("status"));

		// %3C decodes to <, and the failure message repeats the decoded namespace.
		Answer badNamespace = call("GET", "ref.fmw?opt_namespace=a%3Cb");
		assertEquals(400, badNamespace.status);
		assertTrue(badNamespace.json().getJSONObject("statusInfo").getString("message").contains("a<b"));
	}
}
