/*
 * Tests resource connections, their file systems and package uploads through the FmeRest helpers.
 * One FILE connection, SR_FILES, over the folder data/temp/sr-files is made before all tests and
 * removed after them, with the folder wiped on both sides so each run starts empty. fileSystem
 * depends on its own order: it makes folder in, which upload targets, then copies, moves and zips
 * what it stored. JSON bodies use single-quoted strings, which the tests rely on the server
 * accepting. Other tests make and delete their own S3 connection or account.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.create;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/resources: resource connections and their file systems, and /v3/packages. */
public class SharedResourcesTest {
	/**
	 * kFs is the file system below the connection path, and most calls add /v3 in front.
	 */
	private static final String kPath = "/resources/connections/SR_FILES", kFs = kPath + "/filesys";

	@BeforeAll
	static void resource() throws Exception {
		removeFolder();
		create("/v3/resources/connections", "{'name':'SR_FILES','type':'FILE','displayName':'Files','properties':[{'name':'DIR',"
				+ "'value':'data/temp/sr-files'}]}");
	}

	@AfterAll
	static void removeResource() throws Exception {
		delete("/v3" + kPath);
		removeFolder();
	}

	private static void removeFolder() throws Exception {
		File folder = new File("data/temp/sr-files");
		if (folder.exists()) {
			try (Stream<Path> files = Files.walk(folder.toPath())) {
				// Reverse order visits children before their folders, since File.delete fails on a
				// non-empty folder; results are not checked.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	private static Answer upload(String name, String content) throws Exception {
		// Posts raw bytes into folder in, with the file name taken from Content-Disposition;
		// folder in must exist first.
		return send(kAsAdmin, "POST", "/v3" + kFs + "/in", kJson, kOctets, bytes(content), "Content-Disposition",
				"attachment; filename=\"" + name + "\"");
	}

	@Test
	void connections() throws Exception {
		// A PUT with only name and description succeeds.
		assertEquals(204, json("PUT", "/v3" + kPath, "{'name':'SR_FILES','description':'changed'}").status);
		assertEquals("changed", new JSONObject(get("/v3" + kPath).body).getString("description"));
		assertTrue(get("/v3/resources/connections").body.contains("\"FME_SHAREDRESOURCE_DATA\""));
		assertTrue(get("/v3/resources/types").body.contains("\"AWS_S3\""));
		assertTrue(get("/v3/resources/directuploadurlparameters").body.contains("\"EXPIRATION\""));
		assertEquals(409, json("POST", "/v3/resources/connections", "{'name':'SR_FILES','type':'FILE','displayName':'x',"
				+ "'properties':[{'name':'DIR','value':'data/temp'}]}").status);
		// A definition without displayName is answered with a body naming that field; the status
		// is not asserted.
		assertTrue(json("POST", "/v3/resources/connections", "{'name':'SR_X','type':'FILE'}").body.contains("\"displayName\""));
		assertEquals(404, get("/v3/resources/connections/SR_NONE").status);

		// Testing the saved connection with DIR pointed at a missing folder fails, while an
		// unsaved definition over data succeeds.
		JSONObject test = new JSONObject(json("POST", "/v3/resources/test/connections/SR_FILES",
				"{'properties':[{'name':'DIR','value':'data/temp/sr-none/x'}]}").body);
		assertFalse(test.getBoolean("success"), test.toString());
		test = new JSONObject(json("POST", "/v3/resources/test/connections", "{'name':'SR_T','type':'FILE','displayName':'t',"
				+ "'properties':[{'name':'DIR','value':'data'}]}").body);
		assertTrue(test.getBoolean("success"), test.toString());
	}

	@Test
	void fileSystem() throws Exception {
		// The same name twice is 409, and an empty name is 422.
		assertEquals(201, form("POST", "/v3" + kFs + "/", fields("directoryname", "in")).status);
		assertEquals(409, form("POST", "/v3" + kFs + "/", fields("directoryname", "in")).status);
		assertEquals(422, form("POST", "/v3" + kFs + "/", fields("directoryname", "")).status);
		assertEquals(201, upload("one.txt", "one").status);
		// An existing file is not overwritten; the second upload is 409.
		assertEquals(409, upload("one.txt", "again").status);
		// two files in one multipart body; an existing one is reported per file
		String mp = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"; filename=\"two.txt\"\r\n\r\ntwo\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"b\"; filename=\"one.txt\"\r\n\r\nsame\r\n--XyZ--\r\n";
		// One part is stored and one already exists, giving 207 with exists in the body.
		Answer r = send(kAsAdmin, "POST", "/v3" + kFs + "/in", kJson, "multipart/form-data; boundary=XyZ", bytes(mp));
		assertEquals(207, r.status, r.body);
		assertTrue(r.body.contains("\"exists\""), r.body);

		// depth=1 lists one.txt and two.txt; sub is made only further down.
		assertEquals(2, new JSONObject(get("/v3" + kFs + "/in?depth=1").body).getJSONArray("contents").length());
		// With disposition=attachment the header carries the file name.
		r = send(kAsAdmin, "GET", "/v3" + kFs + "/in/two.txt?disposition=attachment", kOctets, null, null);
		assertEquals("two", r.body);
		assertTrue(r.header("Content-Disposition").contains("two.txt"));
		// The download endpoint answers a form POST with the file content.
		assertEquals("one", send(kAsAdmin, "POST", "/v3" + kPath + "/download/in/one.txt", "*/*", kForm, bytes("x=1")).body);
		// Asking for a folder as raw bytes is 409.
		assertEquals(409, send(kAsAdmin, "GET", "/v3" + kFs + "/in", kOctets, null, null).status);
		assertEquals(404, get("/v3" + kFs + "/nothing").status);
		// a part named with a folder goes into that folder of the target, made on request
		mp = "--XyZ\r\nContent-Disposition: form-data; name=\"c\"; filename=\"sub/three.txt\"\r\n\r\nthree\r\n--XyZ--\r\n";
		// This upload expects 200, not the 201 of a single upload, and createDirectories makes
		// sub.
		send(kAsAdmin, "POST", "/v3" + kFs + "/in?createDirectories=true", kJson, "multipart/form-data; boundary=XyZ", bytes(mp)).expect(200);
		assertEquals("three", send(kAsAdmin, "GET", "/v3" + kFs + "/in/sub/three.txt", kOctets, null, null).body);

		// After the copy, one.txt exists both in the root and in in.
		assertEquals(204, form("POST", "/v3" + kPath + "/copy/in/one.txt", fields("destinationpath", "/")).status);
		form("POST", "/v3" + kFs + "/", fields("directoryname", "out"));
		assertEquals(204, form("POST", "/v3" + kPath + "/move/in/two.txt", fields("destinationpath", "/out")).status);
		// Folders enter the zip as prefixes and loose files at the top, so the expected entries
		// are one.txt, in/one.txt and out/two.txt.
		r = send(kAsAdmin, "GET", "/v3" + kPath + "/downloadzip/?folderNames=in&folderNames=out&fileNames=one.txt", "*/*", null, null);
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.bytes))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		assertTrue(names.contains("one.txt") && names.contains("in/one.txt") && names.contains("out/two.txt"), names.toString());
		// out still holds two.txt, yet the delete is 204; a second delete is 404.
		assertEquals(204, delete("/v3" + kFs + "/out").status);
		assertEquals(404, delete("/v3" + kFs + "/out").status);
		// A direct download URL on a FILE connection is refused with 422.
		assertEquals(422, json("POST", "/v3" + kPath + "/directdownloadurl/one.txt", "{'parameters':[]}").status);
	}

	@Test
	void directUploadUrlOfS3() throws Exception {
		create("/v3/resources/connections", "{'name':'SR_S3','type':'AWS_S3','displayName':'s3','properties':[{'name':'BUCKET',"
				+ "'value':'bucket'},{'name':'ACCESS_KEY_ID','value':'AKIDEXAMPLE'},{'name':'SECRET_ACCESS_KEY','value':'secret'}]}");
		// The secret access key must not appear when the connection is read.
		assertFalse(get("/v3/resources/connections/SR_S3").body.contains("secret"));
		Answer a = json("POST", "/v3/resources/connections/SR_S3/directuploadurl/in/a.txt", "{'parameters':[{'name':'EXPIRATION','value':'60'}]}");
		String url = new JSONObject(a.body).getString("url");
		// The signed URL begins at the bucket host and object path and carries the access key id.
		assertTrue(url.startsWith("https://bucket.s3.amazonaws.com/in/a.txt?") && url.contains("AKIDEXAMPLE"), url);
		delete("/v3/resources/connections/SR_S3");
	}

	/** A user without permissions may not read a resource's files nor upload packages. */
	@Test
	void refusedWithoutPermission() throws Exception {
		// No roles are given, so the account can log in, yet both calls are 403, not 401.
		form("POST", "/v3/security/accounts", fields("name", "sr-user", "password", "sr-pass-1", "fullName", "SR", "enabled", "true"));
		assertEquals(403, callAs("GET", "/v3" + kFs + "/", "sr-user", "sr-pass-1", null, null).status);
		assertEquals(403, callAs("PUT", "/v3/packages", "sr-user", "sr-pass-1", kOctets, "x").status);
		delete("/v3/security/accounts/sr-user");
	}

	@Test
	void uploadPackage() throws Exception {
		ByteArrayOutputStream fpkg = new ByteArrayOutputStream();
		// try-with-resources closes the zip, which writes its central directory, before
		// toByteArray runs.
		try (ZipOutputStream zip = new ZipOutputStream(fpkg)) {
			zip.putNextEntry(new ZipEntry("package.yml"));
			zip.write(bytes("uid: tests.srpackage\nname: Tests\nversion: 1.0.0\n"));
		}
		Answer r = send(kAsAdmin, "PUT", "/v3/packages", kJson, kOctets, fpkg.toByteArray(),
				"Content-Disposition", "attachment; filename=\"sr.fpkg\"");
		assertEquals(204, r.status, r.body);
		// The accepted package lands under data/shared/engine with its upload name, and the
		// assertion on delete proves it was written there.
		assertTrue(new File("data/shared/engine/sr.fpkg").delete());
		r = send(kAsAdmin, "PUT", "/v3/packages", kJson, kOctets, bytes("not a zip"), "Content-Disposition", "attachment; filename=\"bad.fpkg\"");
		assertEquals(422, r.status, r.body);
		// Its delete result is ignored, as the refused file may not be there.
		new File("data/shared/engine/bad.fpkg").delete();
		// Without Content-Disposition the answer names the missing filename.
		r = send(kAsAdmin, "PUT", "/v3/packages", kJson, kOctets, fpkg.toByteArray());
		assertEquals("filename", new JSONObject(r.body).getString("name"));
	}
}
