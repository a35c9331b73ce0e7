/*
 * Checks the endpoints a signed-in user uses about themselves. Each call runs either as the admin
 * through FmeRest's defaults or as a newly created account through asUser. The password-reset test
 * reads the files the server writes into the Mail outbox folder and pulls the reset token out of
 * them with a regular expression. It turns reset on only for its own checks and disables it again
 * at the end.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.fmeserver.standin.records.Mail;
import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/user (the caller's info, permissions, favourites, recents, UI settings) and /v3/passwordreset. */
public class UserTest {

	/**
	 * Prefixes /v3 and logs in with the given account instead of the admin, so the answer
	 * describes that user.
	 */
	static Answer asUser(String method, String path, String user, String password, String type, String body) throws Exception {
		return callAs(method, "/v3" + path, user, password, type, body);
	}

	@Test
	void infoAndPermissions() throws Exception {
		assertTrue(new JSONObject(get("/v3/user/info").body).getBoolean("superUser"));
		expect(201, form("POST", "/v3/security/accounts", "name=usr_gus&password=Gus1pass&roles=fmeuser"));
		assertFalse(new JSONObject(asUser("GET", "/user/info", "usr_gus", "Gus1pass", null, null).body).getBoolean("superUser"));

		JSONArray mine = new JSONArray(asUser("GET", "/user/security/categories", "usr_gus", "Gus1pass", null, null).body);
		assertEquals(1, mine.length(), mine.toString());
		// An fmeuser account gets exactly one category, holding read and download on shared
		// resources, in that order.
		assertEquals("[\"SHAREDRESOURCE_READ\",\"SHAREDRESOURCE_DOWNLOAD\"]", mine.getJSONObject(0).getJSONArray("permissions").toString());
		// The admin asking with userName gets the same body. The comparison is textual, so item
		// and field order must match.
		assertEquals(mine.toString(), get("/v3/user/security/categories?userName=usr_gus").body);
		// A non-admin asking about another user gets 403.
		expect(403, asUser("GET", "/user/security/categories?userName=admin", "usr_gus", "Gus1pass", null, null));

		SecurityTest.seedResource("usr_data");
		JSONArray resources = new JSONArray(asUser("GET", "/user/security/resources", "usr_gus", "Gus1pass", null, null).body);
		assertTrue(resources.toString().contains("\"usr_data\""), resources.toString());
		assertTrue(resources.toString().contains("SHAREDRESOURCE_DOWNLOAD"), resources.toString());
	}

	@Test
	void favouritesAndRecents() throws Exception {
		// Deleting first, with the status unchecked, lets the create below return 201 on every
		// run.
		delete("/v3/repositories/usr_repo"); // its files stay in the data folder between runs
		expect(201, form("POST", "/v3/repositories", "name=usr_repo"));
		// Uploads the workspace bytes as octets with kAsAdmin; the stored file name comes from the
		// Content-Disposition header.
		assertEquals(201, send(kAsAdmin, "POST", "/v3/repositories/usr_repo/items", null, kOctets, Files.readAllBytes(Paths.get("examples/Samples/roads.fmw")),
				"Content-Disposition", "attachment; filename=\"roads.fmw\"").status);

		expect(204, form("POST", "/v3/user/favorites/workspaces", "repository=usr_repo&workspace=roads.fmw"));
		assertTrue(get("/v3/user/favorites/workspaces").body.contains("\"usr_repo\""));
		// A favourite needs an existing workspace, so none.fmw gives 404.
		expect(404, form("POST", "/v3/user/favorites/workspaces", "repository=usr_repo&workspace=none.fmw"));
		expect(204, delete("/v3/user/favorites/workspaces/usr_repo/roads.fmw"));
		assertFalse(get("/v3/user/favorites/workspaces").body.contains("\"usr_repo\""));

		// Recent workspaces without userName gives 422, which is why the later reads pass
		// userName=admin.
		expect(422, get("/v3/user/recent/workspaces"));
		// Running the workspace is what adds it to the admin's recent list. Projects and
		// automations become recent simply by being created.
		expect(200, json("POST", "/v3/transformations/transact/usr_repo/roads.fmw", "{}"));
		assertTrue(get("/v3/user/recent/workspaces?userName=admin").body.contains("\"usr_repo\""));
		expect(201, json("POST", "/v3/projects/projects", "{\"name\":\"usr_proj\"}"));
		assertTrue(get("/v3/user/recent/projects?userName=admin&summary=true").body.contains("\"usr_proj\""));
		expect(201, json("POST", "/v3/automations/workflows", "{\"name\":\"usr_auto\"}"));
		assertTrue(get("/v3/user/recent/automations?userName=admin").body.contains("\"usr_auto\""));
	}

	@Test
	void uiConfiguration() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=usr_hal&password=Hal1pass"));
		// A new account starts with an empty object as its UI configuration.
		assertEquals("{}", asUser("GET", "/user/uiconfig", "usr_hal", "Hal1pass", null, null).body);
		expect(204, asUser("POST", "/user/uiconfig", "usr_hal", "Hal1pass", kJson, "{\"uiConfig\":\"dark\"}"));
		expect(204, asUser("PUT", "/user/uiconfig", "usr_hal", "Hal1pass", kJson, "{\"uiConfig\":\"light\"}"));
		assertEquals("light", new JSONObject(asUser("GET", "/user/uiconfig", "usr_hal", "Hal1pass", null, null).body).getString("uiConfig"));
		// UI settings are per user, so the admin's configuration does not hold the other account's
		// value.
		assertFalse(get("/v3/user/uiconfig").body.contains("light"));
	}

	@Test
	void passwordResetByMail() throws Exception {
		expect(201, form("POST", "/v3/security/accounts", "name=usr_ida&password=Ida1pass&email=ida@x.org"));
		// The public URL is form-encoded here. Read back decoded, it is the base of the link in
		// the reset mail.
		expect(204, form("PUT", "/v3/passwordreset/properties", "EMAIL_SUBJECT=Reset&PUBLIC_URL=http%3A%2F%2Flocalhost%2Freset"));
		assertTrue(get("/v3/passwordreset/properties").body.contains("http://localhost/reset"));
		expect(204, form("PUT", "/v3/passwordreset/enabled", "isEnabled=false"));
		// Status is asked with no credentials, so anyone can see whether reset is on.
		assertFalse(new JSONObject(callAs("GET", "/v3/passwordreset/status", null, null, null, null).body).getBoolean("value"));
		// A reset request made while reset is disabled gives 422.
		expect(422, callAs("POST", "/v3/passwordreset", null, null, kForm, "username=usr_ida"));
		expect(204, form("PUT", "/v3/passwordreset/enabled", "isEnabled=true"));
		assertTrue(new JSONObject(callAs("GET", "/v3/passwordreset/status", null, null, null, null).body).getBoolean("value"));

		// anyone may ask; the mail goes to the account's address with a link carrying a token
		expect(204, callAs("POST", "/v3/passwordreset", null, null, kForm, "username=usr_ida"));
		String token = null;
		// Files are sorted by path, and the loop keeps overwriting token. When several mails to
		// the account match, the last one in name order wins.
		File[] mails = Mail.outbox().listFiles();
		Arrays.sort(mails);
		for (File mail : mails) {
			String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
			// The token is the run of word characters after token= in the link.
			Matcher m = Pattern.compile("http://localhost/reset\\?token=(\\w+)").matcher(text);
			if (text.contains("To: ida@x.org") && m.find()) {
				token = m.group(1);
			}
		}
		assertTrue(token != null, "no reset mail in " + Mail.outbox());
		// An empty new password gives 422 and leaves the token usable for the next call.
		expect(422, callAs("PUT", "/v3/passwordreset/reset?fmetoken=" + token, null, null, kForm, "newPassword="));
		expect(204, callAs("PUT", "/v3/passwordreset/reset?fmetoken=" + token, null, null, kForm, "newPassword=Ida2pass"));
		expect(200, asUser("GET", "/user/info", "usr_ida", "Ida2pass", null, null));
		// The reset token is not accepted as an fmetoken for other calls.
		expect(401, callAs("GET", "/v3/user/info?fmetoken=" + token, null, null, null, null));
		// Leaves reset disabled for the tests that follow.
		expect(204, form("PUT", "/v3/passwordreset/enabled", "isEnabled=false"));
	}
}
