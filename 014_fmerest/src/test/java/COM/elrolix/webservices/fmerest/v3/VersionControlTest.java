/*
 * Checks version control of repository items: turning it on, committing the published roads
 * workspace, and reading the commit back as the file's bytes. It also checks the settings for a
 * remote. A commit is refused while version control is disabled, so it is enabled before
 * committing. Push and fetch against the configured remote only need to fail with some error
 * status, and with no remote set at all push must give 422.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoadsWorkspace;
import static COM.elrolix.webservices.fmerest.FmeRest.publishRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/versioncontrol: settings, local commits of items; this server has no remote to push to or fetch from. */
public class VersionControlTest {

	@Test
	void commitAnItem() throws Exception {
		// Ensures the roads repository and workspace exist before they are committed.
		publishRoads();
		String commit = "/versioncontrol/local/commit/" + kRoads + "/" + kRoadsWorkspace;
		assertEquals(204, form("PUT", "/v3/versioncontrol/enabled", fields("isEnabled", "false")).status);
		// While version control is disabled, a commit gives 422.
		assertEquals(422, form("POST", "/v3" + commit, fields("commitMessage", "too early")).status);
		assertEquals(204, form("PUT", "/v3/versioncontrol/enabled", fields("isEnabled", "true")).status);
		assertTrue(new JSONObject(get("/v3/versioncontrol").body).getBoolean("isEnabled"));

		Answer a = form("POST", "/v3" + commit, fields("commitMessage", "vc test"));
		assertEquals(204, a.status, a.body);
		JSONArray commits = new JSONObject(get("/v3/versioncontrol/local/commits?repository=" + kRoads + "&item="
				+ kRoadsWorkspace).body).getJSONArray("items");
		// The first item is taken as the newest commit, and the message just sent confirms it.
		JSONObject last = commits.getJSONObject(0);
		assertEquals("vc test", last.getString("message"));
		assertEquals(kRoads + "/" + kRoadsWorkspace, last.getString("itemName"));
		// Fetching a commit by sha with kOctets returns the committed file, which is compared byte
		// for byte with the sample on disk.
		Answer r = send(kAsAdmin, "GET", "/v3/versioncontrol/local/commits/" + last.getString("sha"), kOctets, null, null);
		assertArrayEquals(Files.readAllBytes(new File("examples/Samples/roads.fmw").toPath()), r.bytes);
		assertTrue(r.header("Content-Disposition").contains(kRoadsWorkspace));
		// An unknown sha gives 404 whatever type is accepted.
		assertEquals(404, send(kAsAdmin, "GET", "/v3/versioncontrol/local/commits/0123abcd", "*/*", null, null).status);
		assertEquals(404, form("POST", "/v3/versioncontrol/local/commit/" + kRoads + "/none.fmw", fields("commitMessage", "x")).status);
	}

	@Test
	void settingsAndRemote() throws Exception {
		// The token is written but must not appear when the settings are read; only the remote URL
		// is returned.
		assertEquals(204, form("PUT", "/v3/versioncontrol", fields("remoteUrl", "https://localhost:1/vc.git", "token", "secret")).status);
		JSONObject vc = new JSONObject(get("/v3/versioncontrol").body);
		assertEquals("https://localhost:1/vc.git", vc.getString("remoteUrl"));
		assertFalse(vc.toString().contains("secret"));
		// Only an error status is required, whatever code the failing push returns.
		assertTrue(form("POST", "/v3/versioncontrol/remote/push", fields("force", "false")).status >= 400);
		assertTrue(form("POST", "/v3/versioncontrol/remote/fetch", fields("force", "true")).status >= 400);
		// DELETE resets the settings: the remote URL is gone and version control is off.
		assertEquals(204, delete("/v3/versioncontrol").status);
		vc = new JSONObject(get("/v3/versioncontrol").body);
		assertFalse(vc.has("remoteUrl") || vc.getBoolean("isEnabled"), vc.toString());
		// With no remote set, push gives 422 rather than any other error.
		assertEquals(422, form("POST", "/v3/versioncontrol/remote/push", fields("force", "false")).status);
	}
}
