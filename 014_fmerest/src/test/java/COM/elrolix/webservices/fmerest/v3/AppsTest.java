/*
 * Drives the v3 workspace apps, app suites and automation apps over HTTP. The roads workspace is
 * published once, and a PNG taken from ProjectsTest is kept for the image and icon helpers, which
 * run the same put, read back, refuse and delete steps for every kind of file. JSON bodies are
 * written with single quotes, which the service accepts. Every app, suite, token and automation a
 * test makes is deleted again at its end.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.create;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoadsWorkspace;
import static COM.elrolix.webservices.fmerest.FmeRest.publishRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/apps (workspace apps), /v3/appsuites and /v3/automationapps. */
public class AppsTest {
	private static byte[] png_;

	@BeforeAll
	static void workspace() throws Exception {
		publishRoads();
		// The PNG comes from ProjectsTest, so both test classes use the same image.
		png_ = ProjectsTest.png();
	}

	/** A workspace app of roads.fmw, with its token. */
	private static String app(String name, String more) {
		// Builds an app of roads.fmw with a token named after the app plus "-token". The more
		// string is inserted as is, so a non-empty value must start with a comma, as in
		// ",'description':'d'".
		return "{'name':'" + name + "','repository':'" + kRoads + "','workspace':'" + kRoadsWorkspace
				+ "','service':'fmedatadownload','requireAuth':false,'runImmediately':false," + token(name + "-token") + more + "}";
	}

	private static String token(String name) {
		// Builds a token fragment with no leading comma, so callers put it after another field.
		return "'token':{'name':'" + name + "','enabled':true,'expirationTimeout':600}";
	}

	/** Puts, gets and removes an image of an app (not the icon), and refuses one that is no image. */
	private static void image(String path) throws Exception {
		assertEquals(204, send(kAsAdmin, "PUT", "/v3" + path, kJson, kOctets, png_).status);
		assertArrayEquals(png_, send(kAsAdmin, "GET", "/v3" + path, kOctets, null, null).bytes);
		assertEquals(422, send(kAsAdmin, "PUT", "/v3" + path, kJson, kOctets, bytes("text")).status);
		assertEquals(204, delete("/v3" + path).status);
		assertEquals(404, send(kAsAdmin, "GET", "/v3" + path, "*/*", null, null).status);
	}

	/**
	 * The PUT status is not checked here. The icon is then read with no credentials through a
	 * separate icon path.
	 */
	private static void icon(String path, String iconPath) throws Exception {
		send(kAsAdmin, "PUT", "/v3" + path, kJson, kOctets, png_);
		assertArrayEquals(png_, send(null, "GET", "/v3" + iconPath, "*/*", null, null).bytes);
	}

	@Test
	void workspaceApp() throws Exception {
		Answer a = json("POST", "/v3/apps", app("ap-roads", ",'description':'d'"));
		assertEquals(201, a.status, a.body);
		// The answer names the token created with the app.
		assertEquals("ap-roads-token", new JSONObject(a.body).getString("tokenName"));
		assertTrue(get("/v3/apps").body.contains("\"ap-roads\""));
		// anonymous callers read what an app needs to run, with its token
		Answer r = send(null, "GET", "/v3/apps/ap-roads/internal", kJson, null, null);
		// The length check only shows that a real token was issued.
		assertTrue(new JSONObject(r.body).getString("token").length() > 10, r.body);
		// The manifest's short_name is the app's name.
		assertEquals("ap-roads", new JSONObject(send(null, "GET", "/v3/apps/ap-roads/manifest.json", kJson, null, null).body).getString("short_name"));
		image("/apps/ap-roads/files/banner");
		icon("/apps/ap-roads/files/icon", "/apps/ap-roads/icon");

		// This PUT leaves out the name and the token and turns on requireAuth. From then on
		// internal refuses anonymous callers and answers admin.
		a = json("PUT", "/v3/apps/ap-roads", "{'description':'changed','repository':'" + kRoads + "','workspace':'"
				+ kRoadsWorkspace + "','service':'fmedatadownload','requireAuth':true,'runImmediately':true}");
		assertEquals(200, a.status, a.body);
		assertEquals("changed", new JSONObject(get("/v3/apps/ap-roads").body).getString("description"));
		assertEquals(401, send(null, "GET", "/v3/apps/ap-roads/internal", kJson, null, null).status);
		assertEquals(200, send(kAsAdmin, "GET", "/v3/apps/ap-roads/internal", kJson, null, null).status);
		// The owner must be an existing account; an unknown name gives 422.
		assertEquals(422, form("PUT", "/v3/apps/ap-roads/owner", fields("owner", "nosuchuser")).status);
		assertEquals(204, form("PUT", "/v3/apps/ap-roads/owner", fields("owner", kAdmin)).status);

		// the token made for a refused app is removed again
		assertEquals(409, json("POST", "/v3/apps", app("ap-roads", "").replace("ap-roads-token", "ap-other-token")).status);
		// The token is looked up under the admin account, which made the refused app.
		assertEquals(404, get("/v3/tokens/admin/ap-other-token").status);
		// An app with only a name is refused, and the body names the missing repository. Its
		// status is not checked.
		assertTrue(json("POST", "/v3/apps", "{'name':'ap-x'}").body.contains("\"repository\""));
		assertEquals(204, delete("/v3/apps/ap-roads").status);
		assertEquals(404, get("/v3/apps/ap-roads").status);
	}

	@Test
	void appSuite() throws Exception {
		// A fixed link id, so that the link's image path below can address it.
		String link = "b0000000-0000-0000-0000-000000000001";
		assertEquals(201, json("POST", "/v3/apps", app("ap-suite-app", "")).status);
		// One link of type appName refers to the app made above, and one of type url points at a
		// web address.
		Answer a = json("POST", "/v3/appsuites", "{'name':'ap-suite','description':'d','requireAuth':false,'links':[{'id':'" + link
				+ "','label':'Roads','link':'ap-suite-app','type':'appName'},{'id':'b0000000-0000-0000-0000-000000000002','label':'Web',"
				+ "'link':'http://localhost/','type':'url'}]}");
		assertEquals(201, a.status, a.body);
		// The suite has no requireAuth, so an anonymous caller reads both links.
		assertEquals(2, new JSONObject(send(null, "GET", "/v3/appsuites/ap-suite/internal", kJson, null, null).body).getJSONArray("links").length());
		image("/appsuites/ap-suite/files/banner");
		image("/appsuites/ap-suite/links/" + link + "/files/image");
		// A suite's icon is read through the same /apps/<name>/icon path that apps use.
		icon("/appsuites/ap-suite/files/icon", "/apps/ap-suite/icon");

		// A link of type "app" gives 422, while appName and url were accepted above.
		assertEquals(422, json("POST", "/v3/appsuites", "{'name':'ap-bad','links':[{'id':'" + link + "','label':'x','link':'y','type':'app'}]}").status);
		// Sending an empty links list clears them, as the next read shows.
		assertEquals(204, json("PUT", "/v3/appsuites/ap-suite", "{'description':'x','links':[]}").status);
		assertEquals(0, new JSONObject(get("/v3/appsuites/ap-suite").body).getJSONArray("links").length());
		assertEquals(204, delete("/v3/appsuites/ap-suite").status);
		assertEquals(404, get("/v3/appsuites/ap-suite").status);
		// The app is removed only after the suite that links to it. This status is not checked.
		delete("/v3/apps/ap-suite-app");
	}

	@Test
	void automationApp() throws Exception {
		// The automation is built by AutomationsTest with its webhook open to anonymous callers.
		String automation = AutomationsTest.automation("AP_FLOW", false);
		// create returns the new app's id, and later paths use it, except internal, which takes
		// the name.
		String id = create("/v3/automationapps", "{'name':'ap-flow','automationID':'" + automation + "','runImmediately':false,"
				+ token("ap-flow-token") + "}");
		assertEquals("AP_FLOW", new JSONObject(get("/v3/automationapps/" + id).body).getString("automationName"));
		// With no credentials an automation app's internal answers 401, while admin reads it on
		// the next line.
		assertEquals(401, send(null, "GET", "/v3/automationapps/ap-flow/internal", kJson, null, null).status);
		Answer r = send(kAsAdmin, "GET", "/v3/automationapps/ap-flow/internal", kJson, null, null);
		// the app runs the automation's manual trigger with the app's token
		String token = new JSONObject(r.body).getString("token");
		// The trigger names the app and carries the token read from internal.
		Answer a = json("POST", "/v3/automations/workflows/" + automation + "/trigger?automationAppId=" + id + "&runtimeUserToken=" + token,
				"{'lanes':'1'}");
		assertEquals(202, a.status, a.body);
		// The log is checked right after the trigger and must already mention the automation app.
		assertTrue(get("/v3/automations/workflows/" + automation + "/log").body.contains("automation app"));
		image("/automationapps/" + id + "/files/footer");
		// The icon is read through /apps/<id>/icon, using the id, not the name.
		icon("/automationapps/" + id + "/files/icon", "/apps/" + id + "/icon");
		// a name that belongs to no app gets the server's icon
		assertEquals(200, send(null, "GET", "/v3/apps/ap-nothing/icon", "*/*", null, null).status);

		a = json("PUT", "/v3/automationapps/" + id, "{'name':'ap-flow','description':'changed','automationID':'" + automation + "','runImmediately':true}");
		assertEquals(200, a.status, a.body);
		assertTrue(new JSONObject(get("/v3/automationapps/" + id).body).getBoolean("runImmediately"));
		// A token without an expirationTimeout gives 422.
		assertEquals(422, json("POST", "/v3/automationapps", "{'name':'ap-flow2','automationID':'" + automation
				+ "','runImmediately':false,'token':{'name':'ap-t2','enabled':true}}").status);
		assertEquals(204, delete("/v3/automationapps/" + id).status);
		assertEquals(404, get("/v3/automationapps/" + id).status);
		// The automation is deleted after its app. This status is not checked.
		delete("/v3/automations/workflows/" + automation);
	}
}
