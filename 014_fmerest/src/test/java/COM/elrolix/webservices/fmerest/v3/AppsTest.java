package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.bytes;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/apps (workspace apps), /v3/appsuites and /v3/automationapps. */
public class AppsTest {
	private static final String kJson = "application/json", kOctets = "application/octet-stream";
	private static byte[] png_;

	@BeforeAll
	static void workspace() throws Exception {
		AreaCalls.publishRoads();
		png_ = ProjectsTest.png();
	}

	/** A workspace app of roads.fmw, with its token. */
	private static String app(String name, String more) {
		return "{'name':'" + name + "','repository':'" + AreaCalls.kRepository + "','workspace':'" + AreaCalls.kWorkspace
				+ "','service':'fmedatadownload','requireAuth':false,'runImmediately':false," + token(name + "-token") + more + "}";
	}

	private static String token(String name) {
		return "'token':{'name':'" + name + "','enabled':true,'expirationTimeout':600}";
	}

	/** Puts, gets and removes an image of an app (not the icon), and refuses one that is no image. */
	private static void image(String path) throws Exception {
		assertEquals(204, send(true, "PUT", path, kJson, kOctets, png_).status);
		assertArrayEquals(png_, send(true, "GET", path, kOctets, null, null).body);
		assertEquals(422, send(true, "PUT", path, kJson, kOctets, bytes("text")).status);
		assertEquals(204, json("DELETE", path, null).status);
		assertEquals(404, send(true, "GET", path, "*/*", null, null).status);
	}

	private static void icon(String path, String iconPath) throws Exception {
		send(true, "PUT", path, kJson, kOctets, png_);
		assertArrayEquals(png_, send(false, "GET", iconPath, "*/*", null, null).body);
	}

	@Test
	void workspaceApp() throws Exception {
		FmeRest.Answer a = json("POST", "/apps", app("ap-roads", ",'description':'d'"));
		assertEquals(201, a.status, a.body);
		assertEquals("ap-roads-token", new JSONObject(a.body).getString("tokenName"));
		assertTrue(get("/apps").body.contains("\"ap-roads\""));
		// anonymous callers read what an app needs to run, with its token
		AreaCalls.Raw r = send(false, "GET", "/apps/ap-roads/internal", kJson, null, null);
		assertTrue(new JSONObject(r.text()).getString("token").length() > 10, r.text());
		assertEquals("ap-roads", new JSONObject(send(false, "GET", "/apps/ap-roads/manifest.json", kJson, null, null).text()).getString("short_name"));
		image("/apps/ap-roads/files/banner");
		icon("/apps/ap-roads/files/icon", "/apps/ap-roads/icon");

		a = json("PUT", "/apps/ap-roads", "{'description':'changed','repository':'" + AreaCalls.kRepository + "','workspace':'"
				+ AreaCalls.kWorkspace + "','service':'fmedatadownload','requireAuth':true,'runImmediately':true}");
		assertEquals(200, a.status, a.body);
		assertEquals("changed", new JSONObject(get("/apps/ap-roads").body).getString("description"));
		assertEquals(401, send(false, "GET", "/apps/ap-roads/internal", kJson, null, null).status);
		assertEquals(200, send(true, "GET", "/apps/ap-roads/internal", kJson, null, null).status);
		assertEquals(422, form("PUT", "/apps/ap-roads/owner", "owner", "nosuchuser").status);
		assertEquals(204, form("PUT", "/apps/ap-roads/owner", "owner", FmeRest.kAdmin).status);

		// the token made for a refused app is removed again
		assertEquals(409, json("POST", "/apps", app("ap-roads", "").replace("ap-roads-token", "ap-other-token")).status);
		assertEquals(404, get("/tokens/admin/ap-other-token").status);
		assertTrue(json("POST", "/apps", "{'name':'ap-x'}").body.contains("\"repository\""));
		assertEquals(204, json("DELETE", "/apps/ap-roads", null).status);
		assertEquals(404, get("/apps/ap-roads").status);
	}

	@Test
	void appSuite() throws Exception {
		String link = "b0000000-0000-0000-0000-000000000001";
		assertEquals(201, json("POST", "/apps", app("ap-suite-app", "")).status);
		FmeRest.Answer a = json("POST", "/appsuites", "{'name':'ap-suite','description':'d','requireAuth':false,'links':[{'id':'" + link
				+ "','label':'Roads','link':'ap-suite-app','type':'appName'},{'id':'b0000000-0000-0000-0000-000000000002','label':'Web',"
				+ "'link':'http://localhost/','type':'url'}]}");
		assertEquals(201, a.status, a.body);
		assertEquals(2, new JSONObject(send(false, "GET", "/appsuites/ap-suite/internal", kJson, null, null).text()).getJSONArray("links").length());
		image("/appsuites/ap-suite/files/banner");
		image("/appsuites/ap-suite/links/" + link + "/files/image");
		icon("/appsuites/ap-suite/files/icon", "/apps/ap-suite/icon");

		assertEquals(422, json("POST", "/appsuites", "{'name':'ap-bad','links':[{'id':'" + link + "','label':'x','link':'y','type':'app'}]}").status);
		assertEquals(204, json("PUT", "/appsuites/ap-suite", "{'description':'x','links':[]}").status);
		assertEquals(0, new JSONObject(get("/appsuites/ap-suite").body).getJSONArray("links").length());
		assertEquals(204, json("DELETE", "/appsuites/ap-suite", null).status);
		assertEquals(404, get("/appsuites/ap-suite").status);
		json("DELETE", "/apps/ap-suite-app", null);
	}

	@Test
	void automationApp() throws Exception {
		String automation = AutomationsTest.automation("AP_FLOW", false);
		String id = AreaCalls.create("/automationapps", "{'name':'ap-flow','automationID':'" + automation + "','runImmediately':false,"
				+ token("ap-flow-token") + "}");
		assertEquals("AP_FLOW", new JSONObject(get("/automationapps/" + id).body).getString("automationName"));
		assertEquals(401, send(false, "GET", "/automationapps/ap-flow/internal", kJson, null, null).status);
		AreaCalls.Raw r = send(true, "GET", "/automationapps/ap-flow/internal", kJson, null, null);
		// the app runs the automation's manual trigger with the app's token
		String token = new JSONObject(r.text()).getString("token");
		FmeRest.Answer a = json("POST", "/automations/workflows/" + automation + "/trigger?automationAppId=" + id + "&runtimeUserToken=" + token,
				"{'lanes':'1'}");
		assertEquals(202, a.status, a.body);
		assertTrue(get("/automations/workflows/" + automation + "/log").body.contains("automation app"));
		image("/automationapps/" + id + "/files/footer");
		icon("/automationapps/" + id + "/files/icon", "/apps/" + id + "/icon");
		// a name that belongs to no app gets the server's icon
		assertEquals(200, send(false, "GET", "/apps/ap-nothing/icon", "*/*", null, null).status);

		a = json("PUT", "/automationapps/" + id, "{'name':'ap-flow','description':'changed','automationID':'" + automation + "','runImmediately':true}");
		assertEquals(200, a.status, a.body);
		assertTrue(new JSONObject(get("/automationapps/" + id).body).getBoolean("runImmediately"));
		assertEquals(422, json("POST", "/automationapps", "{'name':'ap-flow2','automationID':'" + automation
				+ "','runImmediately':false,'token':{'name':'ap-t2','enabled':true}}").status);
		assertEquals(204, json("DELETE", "/automationapps/" + id, null).status);
		assertEquals(404, get("/automationapps/" + id).status);
		json("DELETE", "/automations/workflows/" + automation, null);
	}
}
