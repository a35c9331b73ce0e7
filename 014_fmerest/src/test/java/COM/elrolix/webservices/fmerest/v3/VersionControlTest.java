package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/versioncontrol: settings, local commits of items; this server has no remote to push to or fetch from. */
public class VersionControlTest {

	@Test
	void commitAnItem() throws Exception {
		AreaCalls.publishRoads();
		String commit = "/versioncontrol/local/commit/" + AreaCalls.kRepository + "/" + AreaCalls.kWorkspace;
		assertEquals(204, form("PUT", "/versioncontrol/enabled", "isEnabled", "false").status);
		assertEquals(422, form("POST", commit, "commitMessage", "too early").status);
		assertEquals(204, form("PUT", "/versioncontrol/enabled", "isEnabled", "true").status);
		assertTrue(new JSONObject(get("/versioncontrol").body).getBoolean("isEnabled"));

		FmeRest.Answer a = form("POST", commit, "commitMessage", "vc test");
		assertEquals(204, a.status, a.body);
		JSONArray commits = new JSONObject(get("/versioncontrol/local/commits?repository=" + AreaCalls.kRepository + "&item="
				+ AreaCalls.kWorkspace).body).getJSONArray("items");
		JSONObject last = commits.getJSONObject(0);
		assertEquals("vc test", last.getString("message"));
		assertEquals(AreaCalls.kRepository + "/" + AreaCalls.kWorkspace, last.getString("itemName"));
		AreaCalls.Raw r = send(true, "GET", "/versioncontrol/local/commits/" + last.getString("sha"), "application/octet-stream", null, null);
		assertArrayEquals(Files.readAllBytes(new File("examples/Samples/roads.fmw").toPath()), r.body);
		assertTrue(r.header("Content-Disposition").contains(AreaCalls.kWorkspace));
		assertEquals(404, send(true, "GET", "/versioncontrol/local/commits/0123abcd", "*/*", null, null).status);
		assertEquals(404, form("POST", "/versioncontrol/local/commit/" + AreaCalls.kRepository + "/none.fmw", "commitMessage", "x").status);
	}

	@Test
	void settingsAndRemote() throws Exception {
		assertEquals(204, form("PUT", "/versioncontrol", "remoteUrl", "https://localhost:1/vc.git", "token", "secret").status);
		JSONObject vc = new JSONObject(get("/versioncontrol").body);
		assertEquals("https://localhost:1/vc.git", vc.getString("remoteUrl"));
		assertFalse(vc.toString().contains("secret"));
		assertTrue(form("POST", "/versioncontrol/remote/push", "force", "false").status >= 400);
		assertTrue(form("POST", "/versioncontrol/remote/fetch", "force", "true").status >= 400);
		assertEquals(204, json("DELETE", "/versioncontrol", null).status);
		vc = new JSONObject(get("/versioncontrol").body);
		assertFalse(vc.has("remoteUrl") || vc.getBoolean("isEnabled"), vc.toString());
		assertEquals(422, form("POST", "/versioncontrol/remote/push", "force", "false").status);
	}
}
