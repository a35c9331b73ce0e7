package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.bytes;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.send;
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

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/resources: resource connections and their file systems, and /v3/packages. */
public class SharedResourcesTest {
	private static final String kPath = "/resources/connections/SR_FILES", kFs = kPath + "/filesys";
	private static final String kOctets = "application/octet-stream";

	@BeforeAll
	static void resource() throws Exception {
		removeFolder();
		AreaCalls.create("/resources/connections", "{'name':'SR_FILES','type':'FILE','displayName':'Files','properties':[{'name':'DIR',"
				+ "'value':'data/temp/sr-files'}]}");
	}

	@AfterAll
	static void removeResource() throws Exception {
		json("DELETE", kPath, null);
		removeFolder();
	}

	private static void removeFolder() throws Exception {
		File folder = new File("data/temp/sr-files");
		if (folder.exists()) {
			try (Stream<Path> files = Files.walk(folder.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	private static AreaCalls.Raw upload(String name, String content) throws Exception {
		return send(true, "POST", kFs + "/in", "application/json", kOctets, bytes(content), "Content-Disposition",
				"attachment; filename=\"" + name + "\"");
	}

	@Test
	void connections() throws Exception {
		assertEquals(204, json("PUT", kPath, "{'name':'SR_FILES','description':'changed'}").status);
		assertEquals("changed", new JSONObject(get(kPath).body).getString("description"));
		assertTrue(get("/resources/connections").body.contains("\"FME_SHAREDRESOURCE_DATA\""));
		assertTrue(get("/resources/types").body.contains("\"AWS_S3\""));
		assertTrue(get("/resources/directuploadurlparameters").body.contains("\"EXPIRATION\""));
		assertEquals(409, json("POST", "/resources/connections", "{'name':'SR_FILES','type':'FILE','displayName':'x',"
				+ "'properties':[{'name':'DIR','value':'data/temp'}]}").status);
		assertTrue(json("POST", "/resources/connections", "{'name':'SR_X','type':'FILE'}").body.contains("\"displayName\""));
		assertEquals(404, get("/resources/connections/SR_NONE").status);

		JSONObject test = new JSONObject(json("POST", "/resources/test/connections/SR_FILES",
				"{'properties':[{'name':'DIR','value':'data/temp/sr-none/x'}]}").body);
		assertFalse(test.getBoolean("success"), test.toString());
		test = new JSONObject(json("POST", "/resources/test/connections", "{'name':'SR_T','type':'FILE','displayName':'t',"
				+ "'properties':[{'name':'DIR','value':'data'}]}").body);
		assertTrue(test.getBoolean("success"), test.toString());
	}

	@Test
	void fileSystem() throws Exception {
		assertEquals(201, form("POST", kFs + "/", "directoryname", "in").status);
		assertEquals(409, form("POST", kFs + "/", "directoryname", "in").status);
		assertEquals(422, form("POST", kFs + "/", "directoryname", "").status);
		assertEquals(201, upload("one.txt", "one").status);
		assertEquals(409, upload("one.txt", "again").status);
		// two files in one multipart body; an existing one is reported per file
		String mp = "--XyZ\r\nContent-Disposition: form-data; name=\"a\"; filename=\"two.txt\"\r\n\r\ntwo\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"b\"; filename=\"one.txt\"\r\n\r\nsame\r\n--XyZ--\r\n";
		AreaCalls.Raw r = send(true, "POST", kFs + "/in", "application/json", "multipart/form-data; boundary=XyZ", bytes(mp));
		assertEquals(207, r.status, r.text());
		assertTrue(r.text().contains("\"exists\""), r.text());

		assertEquals(2, new JSONObject(get(kFs + "/in?depth=1").body).getJSONArray("contents").length());
		r = send(true, "GET", kFs + "/in/two.txt?disposition=attachment", kOctets, null, null);
		assertEquals("two", r.text());
		assertTrue(r.header("Content-Disposition").contains("two.txt"));
		assertEquals("one", send(true, "POST", kPath + "/download/in/one.txt", "*/*", "application/x-www-form-urlencoded", bytes("x=1")).text());
		assertEquals(409, send(true, "GET", kFs + "/in", kOctets, null, null).status);
		assertEquals(404, get(kFs + "/nothing").status);

		assertEquals(204, form("POST", kPath + "/copy/in/one.txt", "destinationpath", "/").status);
		form("POST", kFs + "/", "directoryname", "out");
		assertEquals(204, form("POST", kPath + "/move/in/two.txt", "destinationpath", "/out").status);
		r = send(true, "GET", kPath + "/downloadzip/?folderNames=in&folderNames=out&fileNames=one.txt", "*/*", null, null);
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		assertTrue(names.contains("one.txt") && names.contains("in/one.txt") && names.contains("out/two.txt"), names.toString());
		assertEquals(204, json("DELETE", kFs + "/out", null).status);
		assertEquals(404, json("DELETE", kFs + "/out", null).status);
		assertEquals(422, json("POST", kPath + "/directdownloadurl/one.txt", "{'parameters':[]}").status);
	}

	@Test
	void directUploadUrlOfS3() throws Exception {
		AreaCalls.create("/resources/connections", "{'name':'SR_S3','type':'AWS_S3','displayName':'s3','properties':[{'name':'BUCKET',"
				+ "'value':'bucket'},{'name':'ACCESS_KEY_ID','value':'AKIDEXAMPLE'},{'name':'SECRET_ACCESS_KEY','value':'secret'}]}");
		assertFalse(get("/resources/connections/SR_S3").body.contains("secret"));
		FmeRest.Answer a = json("POST", "/resources/connections/SR_S3/directuploadurl/in/a.txt", "{'parameters':[{'name':'EXPIRATION','value':'60'}]}");
		String url = new JSONObject(a.body).getString("url");
		assertTrue(url.startsWith("https://bucket.s3.amazonaws.com/in/a.txt?") && url.contains("AKIDEXAMPLE"), url);
		json("DELETE", "/resources/connections/SR_S3", null);
	}

	/** A user without permissions may not read a resource's files nor upload packages. */
	@Test
	void refusedWithoutPermission() throws Exception {
		form("POST", "/security/accounts", "name", "sr-user", "password", "sr-pass-1", "fullName", "SR", "enabled", "true");
		assertEquals(403, FmeRest.call("GET", "/v3" + kFs + "/", "sr-user", "sr-pass-1", null, null).status);
		assertEquals(403, FmeRest.call("PUT", "/v3/packages", "sr-user", "sr-pass-1", kOctets, "x").status);
		json("DELETE", "/security/accounts/sr-user", null);
	}

	@Test
	void uploadPackage() throws Exception {
		ByteArrayOutputStream fpkg = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(fpkg)) {
			zip.putNextEntry(new ZipEntry("package.yml"));
			zip.write(bytes("uid: tests.srpackage\nname: Tests\nversion: 1.0.0\n"));
		}
		AreaCalls.Raw r = send(true, "PUT", "/packages", "application/json", kOctets, fpkg.toByteArray(),
				"Content-Disposition", "attachment; filename=\"sr.fpkg\"");
		assertEquals(204, r.status, r.text());
		assertTrue(new File("data/shared/engine/sr.fpkg").delete());
		r = send(true, "PUT", "/packages", "application/json", kOctets, bytes("not a zip"), "Content-Disposition", "attachment; filename=\"bad.fpkg\"");
		assertEquals(422, r.status, r.text());
		new File("data/shared/engine/bad.fpkg").delete();
		r = send(true, "PUT", "/packages", "application/json", kOctets, fpkg.toByteArray());
		assertEquals("filename", new JSONObject(r.text()).getString("name"));
	}
}
