/*
 * Covers /v2/resources: file-type shared resource connections, their files, copy and move
 * commands, and an AWS_S3 resource that signs direct upload URLs. Before all tests, a fresh folder
 * with in/a.txt is created and the V2RES connection is pointed at it. The tests then act through
 * the REST calls and check the outcome on disk. Tests share that folder and the folder is only
 * reset in create(), so each test avoids names the others make or move.
 */
package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.FmeRest.basic;
import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.multipart;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static COM.elrolix.webservices.fmerest.FmeRest.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v2/resources: shared resources (connections and the older /{resource}), their files, copy and move. */
public class ResourcesTest {
	/**
	 * A relative path under the working folder; the connection gets its absolute form.
	 */
	private static final File kDir = new File("data/temp/v2resources");
	private static final String kRes = "/v2/resources/connections/V2RES";

	@BeforeAll
	static void create() throws Exception {
		// Deleting the folder first lets the mkdir and upload steps expect 201 instead of 409 on a
		// rerun.
		FileUtils.deleteQuietly(kDir);
		new File(kDir, "in").mkdirs();
		Files.write(new File(kDir, "in/a.txt").toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
		call("DELETE", kRes, null, null);
		// properties are read at the default (low) detail too
		JSONObject made = json("POST", "/v2/resources/connections", "{\"name\":\"V2RES\",\"displayName\":\"V2\",\"type\":\"FILE\","
				+ "\"properties\":[{\"name\":\"DIR\",\"value\":\"" + kDir.getAbsolutePath() + "\"}]}").expect(201).json();
		// The DIR property is returned even at the default detail.
		assertEquals(kDir.getAbsolutePath(), made.getJSONArray("properties").getJSONObject(0).getString("value"));
	}

	@Test
	void resourceIsReadTestedChangedAndRemoved() throws Exception {
		json("POST", "/v2/resources/connections", "{\"name\":\"V2RES\",\"displayName\":\"V2\",\"type\":\"FILE\"}").expect(409);
		// A connection without displayName or properties is refused with 422.
		json("POST", "/v2/resources/connections", "{\"name\":\"V2X\",\"type\":\"FILE\"}").expect(422);
		assertTrue(get("/v2/resources/connections").expect(200).body.contains("\"V2RES\""));
		assertEquals("V2", get(kRes).expect(200).json().getString("displayName"));
		// The older /v2/resources/{name} path reads the same connection.
		assertEquals("FILE", get("/v2/resources/V2RES").expect(200).json().getString("type"));
		get("/v2/resources/connections/NONE").expect(404);
		assertTrue(get("/v2/resources/types").expect(200).body.contains("\"AWS_S3\""));

		// The test command succeeds because DIR exists; a path that doesn't exist still answers
		// 200, but with success false.
		assertTrue(json("POST", kRes + "/commands/test", "{}").expect(200).json().getBoolean("success"));
		assertFalse(json("POST", "/v2/resources/test", "{\"name\":\"T\",\"displayName\":\"T\",\"type\":\"FILE\",\"properties\":"
				+ "[{\"name\":\"DIR\",\"value\":\"/none/such\"}]}").expect(200).json().getBoolean("success"));
		// The PUT carries only displayName and changes just that.
		assertEquals("V2b", json("PUT", kRes, "{\"displayName\":\"V2b\"}").expect(200).json().getString("displayName"));

		json("POST", "/v2/resources/connections", "{\"name\":\"V2GONE\",\"displayName\":\"G\",\"type\":\"FILE\",\"properties\":"
				+ "[{\"name\":\"DIR\",\"value\":\"" + kDir.getAbsolutePath() + "\"}]}").expect(201);
		call("DELETE", "/v2/resources/connections/V2GONE", null, null).expect(204);
		get("/v2/resources/connections/V2GONE").expect(404);
	}

	@Test
	void filesAreListedUploadedDownloadedAndRemoved() throws Exception {
		String fs = kRes + "/filesys";
		// depth=1 lists the direct contents of in, where a.txt is the only entry.
		assertEquals("a.txt", get(fs + "/in?depth=1").expect(200).json().getJSONArray("contents").getJSONObject(0)
				.getString("name"));
		Answer a = send(basic("admin", "admin"), "GET", fs + "/in/a.txt?disposition=attachment", kOctets, null, null);
		assertTrue(a.expect(200).body.equals("alpha") && a.header("Content-Disposition").contains("a.txt"));
		get(fs + "/none").expect(404);

		form("POST", fs + "/", "directoryname=made").expect(201);
		form("POST", fs + "/", "directoryname=made").expect(409);
		upload("POST", fs + "/made", "b.txt", bytes("beta")).expect(201);
		upload("POST", fs + "/made", "b.txt", bytes("beta")).expect(409);
		// A second upload of b.txt is a 409 unless overwrite=true is set.
		multipart(fs + "/made?overwrite=true", "file", "b.txt", "beta2").expect(200);
		// createDirectories=true lets the part name carry a subfolder that doesn't exist yet.
		multipart(fs + "/made?createDirectories=true", "file", "sub/c.txt", "gamma").expect(200);
		assertTrue(new File(kDir, "made/sub/c.txt").isFile());
		// The file written by the overwrite is compared after trim.
		assertEquals("beta2", new String(Files.readAllBytes(new File(kDir, "made/b.txt").toPath()), StandardCharsets.UTF_8).trim());
		call("DELETE", fs + "/made/b.txt", null, null).expect(204);
		call("DELETE", fs + "/made/b.txt", null, null).expect(404);
	}

	@Test
	void filesAreCopiedAndMoved() throws Exception {
		// to a new path, or into an existing folder
		form("POST", kRes + "/commands/copy/in", "destpath=/copied").expect(204);
		assertTrue(new File(kDir, "copied/a.txt").isFile());
		form("POST", kRes + "/commands/move/copied/a.txt", "destpath=/").expect(204);
		assertTrue(new File(kDir, "a.txt").isFile() && !new File(kDir, "copied/a.txt").exists());
		// destsharedresource sends the copy to another resource; FME_SHAREDRESOURCE_TEMP is
		// data/temp here, so it is checked and removed there.
		form("POST", kRes + "/commands/copy/a.txt", "destpath=/v2copied&destsharedresource=FME_SHAREDRESOURCE_TEMP").expect(204);
		assertTrue(new File("data/temp/v2copied").exists());
		FileUtils.deleteQuietly(new File("data/temp/v2copied"));

		form("POST", kRes + "/commands/copy/none", "destpath=/x").expect(404);
		// An unknown destination resource is 404.
		form("POST", kRes + "/commands/move/a.txt", "destpath=/x&destsharedresource=NONE").expect(404);
		// A file resource gives no direct download URL and answers 422.
		json("POST", kRes + "/commands/directdownloadurl/a.txt", "{\"parameters\":[]}").expect(422);
	}

	@Test
	void s3ResourceGivesDirectUploadUrls() throws Exception {
		assertTrue(get("/v2/resources/directuploadurlparameters").expect(200).body.contains("EXPIRATION"));
		call("DELETE", "/v2/resources/connections/V2S3", null, null);
		JSONObject s3 = json("POST", "/v2/resources/connections", "{\"name\":\"V2S3\",\"displayName\":\"S3\",\"type\":\"AWS_S3\","
				+ "\"properties\":[{\"name\":\"BUCKET\",\"value\":\"v2bucket\"},{\"name\":\"ACCESS_KEY_ID\",\"value\":\"k\"},"
				+ "{\"name\":\"SECRET_ACCESS_KEY\",\"value\":\"secret\"}]}").expect(201).json();
		// The secret key must not be echoed in the create answer.
		assertFalse(s3.toString().contains("secret"), s3.toString());
		String url = json("POST", "/v2/resources/connections/V2S3/commands/directuploadurl/up.txt",
				"{\"parameters\":[{\"name\":\"EXPIRATION\",\"value\":\"60\"}]}").expect(200).json().getString("url");
		// The signed URL must name the bucket and object and carry the X-Amz-Signature query
		// parameter.
		assertTrue(url.contains("v2bucket") && url.contains("/up.txt?") && url.contains("X-Amz-Signature="), url);
		// An empty ACCESS_KEY_ID and no SECRET_ACCESS_KEY are refused with 422.
		json("POST", "/v2/resources/connections", "{\"name\":\"V2S3B\",\"displayName\":\"S3\",\"type\":\"AWS_S3\","
				+ "\"properties\":[{\"name\":\"BUCKET\",\"value\":\"b\"},{\"name\":\"ACCESS_KEY_ID\",\"value\":\"\"}]}").expect(422);
		call("DELETE", "/v2/resources/connections/V2S3", null, null).expect(204);
	}
}
