package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.bytes;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/automations: workflows, their components, triggers, logs and schema. */
public class AutomationsTest {
	private static final String kWorkflows = "/automations/workflows/", kId = "a0000000-0000-0000-0000-0000000000";
	/** The nodes (and their ports): webhook 11 (12), scheduler 13 (14), manual trigger 15 (16), workspace 17 (18). */
	private static final String kHook = kId + 11, kSchedule = kId + 13, kRun = kId + 17;

	@BeforeAll
	static void workspace() throws Exception {
		AreaCalls.publishRoads();
	}

	private static String node(int id, String name, String type, String parameters) {
		return "{'id':'" + kId + id + "','name':'" + name + "','type':'" + type + "','position':{'x':0,'y':0},'enabled':true,"
				+ "'ports':[{'id':'" + kId + (id + 1) + "','name':'success'}],'parameters':{" + parameters + "},'encrypted':[],'properties':{}}";
	}

	private static String link(int id, int from) {
		return "{'id':'" + kId + id + "','fromId':'" + kId + from + "','toId':'" + kRun + "'}";
	}

	/** An automation whose triggers run roads.fmw with MAX_LANES from the webhook's "lanes". */
	static String automation(String name, boolean requireAuth) throws Exception {
		String id = AreaCalls.create(kWorkflows, "{'name':'" + name + "','tags':['areatests']}");
		String canvas = "{'objects':[" + node(11, "hook", "Webhook", "'REQUIRE_AUTHENTICATION':'" + requireAuth + "'") + ","
				+ node(13, "every day", "Scheduler", "") + "," + node(15, "manual", "Trigger", "") + "," + node(17, "run", "Workspace",
						"'REPOSITORY':'" + AreaCalls.kRepository + "','WORKSPACE':'" + AreaCalls.kWorkspace + "','MAX_LANES':'$(webhook.lanes)'")
				+ "],'links':[" + link(19, 12) + "," + link(20, 14) + "," + link(21, 16) + "],'globals':{}}";
		assertEquals(204, json("PUT", kWorkflows + id + "/components", canvas).status);
		assertEquals(204, form("PUT", kWorkflows + id + "/enabled", "value", "true").status);
		return id;
	}

	/** The log, once an event has run its job and finished. */
	private static String awaitJob(String id) throws Exception {
		for (int i = 0; i < 100; i++) {
			String log = get(kWorkflows + id + "/log").body;
			if (log.contains("ran as job") && log.contains(" finished\"")) {
				return log;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no job ran");
	}

	/** An anonymous webhook call runs the workspace with the message's values. */
	@Test
	void webhookRunsAJob() throws Exception {
		String id = automation("AT_HOOK", false);
		AreaCalls.Raw r = send(false, "POST", kWorkflows + id + "/" + kHook + "/message", "application/json", "application/json",
				bytes("{\"lanes\":\"1\"}"));
		assertEquals(202, r.status, r.text());
		Matcher job = Pattern.compile("ran as job (\\d+): SUCCESS").matcher(awaitJob(id));
		assertTrue(job.find());
		String csv = AreaCalls.text(new File("data/results/" + job.group(1), "roads.csv"));
		assertTrue(csv.contains("Mill Lane") && !csv.contains("Main Street"), csv);

		assertEquals(1, new JSONArray(get(kWorkflows + id + "/events").body).length());
		assertEquals(1, new JSONArray(get(kWorkflows + id + "/stats").body).getJSONObject(0).getInt("success"));
		// latest first; without a filter every line is listed
		JSONArray lines = new JSONObject(get(kWorkflows + id + "/log?sort=-time").body).getJSONArray("items");
		assertTrue(lines.length() > 2 && lines.getJSONObject(0).getString("message").endsWith("finished"), lines.toString());
		r = send(true, "GET", kWorkflows + id + "/log?inform=true&accept=contents", "*/*", null, null);
		assertTrue(r.text().contains("ran as job"), r.text());
		json("DELETE", kWorkflows + id, null);
	}

	@Test
	void webhookRulesAndOtherTriggers() throws Exception {
		String id = automation("AT_AUTH", true), message = kWorkflows + id + "/" + kHook + "/message";
		byte[] body = bytes("{\"lanes\":\"2\"}");
		assertEquals(401, send(false, "POST", message, "application/json", "application/json", body).status);
		assertEquals(202, send(true, "PUT", message, "application/json", "application/json", body).status);
		awaitJob(id);
		assertEquals(202, json("POST", kWorkflows + id + "/" + kSchedule, "{}").status);
		assertEquals(404, json("POST", kWorkflows + id + "/" + kRun, "{}").status);
		assertEquals(202, json("POST", kWorkflows + id + "/trigger", "{'lanes':'3'}").status);
		assertEquals(422, json("POST", kWorkflows + id + "/trigger?automationAppId=x", "{}").status);

		assertEquals(204, form("PUT", kWorkflows + id + "/enabled", "value", "false").status);
		assertEquals(409, send(true, "POST", message, "application/json", "application/json", body).status);
		assertEquals(204, json("DELETE", kWorkflows + id + "/log", null).status);
		assertEquals(0, new JSONObject(get(kWorkflows + id + "/log").body).getInt("totalCount"));
		assertEquals(422, get(kWorkflows + id + "/log?sort=name").status);
		assertEquals(204, json("DELETE", kWorkflows + id, null).status);
		assertEquals(404, get(kWorkflows + id).status);
		assertEquals(422, get(kWorkflows + "notanid").status);
	}

	@Test
	void workflowSettings() throws Exception {
		String path = kWorkflows + AreaCalls.create(kWorkflows, "{'name':'AT_SET','tags':['areatests']}");
		assertTrue(get(kWorkflows + "?tag=areatests").body.contains("\"AT_SET\""));
		assertEquals(204, json("PUT", path, "{'name':'AT_SET2','tags':['areatests','second']}").status);
		JSONObject w = new JSONObject(get(path).body);
		assertTrue(w.getString("name").equals("AT_SET2") && !w.getBoolean("enabled"), w.toString());
		assertEquals(422, json("PUT", path, "{'tags':[]}").status);
		// a workflow that does not run takes no trigger
		assertEquals(409, json("POST", path + "/trigger", "{}").status);

		assertEquals(204, json("PUT", path + "/preview", "{'thumbnail':'data:image/png;base64,AAAA'}").status);
		assertEquals("data:image/png;base64,AAAA", new JSONObject(get(path + "/preview").body).getString("thumbnail"));
		assertEquals(204, json("PUT", path + "/keys", "{'manualKeys':[{'name':'lanes','prompt':'Lanes','type':'number','defaultValue':'3'},"
				+ "{'name':'who','prompt':'Who','type':'text'}]}").status);
		assertEquals("number", new JSONObject(get(path + "/keys").body).getJSONArray("manualKeys").getJSONObject(0).getString("type"));
		assertEquals(422, json("PUT", path + "/keys", "{'manualKeys':[{'name':'a','prompt':'A','type':'text'},{'name':'a','prompt':'B','type':'text'}]}").status);

		assertEquals(201, form("POST", kWorkflows + "tags", "tag", "at-tag").status);
		assertTrue(get(kWorkflows + "tags").body.contains("\"at-tag\""));
		assertEquals(204, json("DELETE", kWorkflows + "tags/at-tag", null).status);
		assertEquals(404, json("DELETE", kWorkflows + "tags/at-tag", null).status);

		// a workspace node naming a missing workspace is not valid, and the workflow cannot be started with it
		String bad = node(17, "run", "Workspace", "'REPOSITORY':'" + AreaCalls.kRepository + "','WORKSPACE':'none.fmw'");
		assertEquals("Invalid", new JSONObject(json("POST", kWorkflows + "test", "{'object':" + bad + ",'globals':{}}").body).getString("type"));
		assertEquals(204, json("PUT", path + "/components", "{'objects':[" + bad + "],'links':[],'globals':{}}").status);
		FmeRest.Answer a = form("PUT", path + "/enabled", "value", "true");
		assertEquals(422, a.status);
		assertTrue(a.body.contains("none.fmw"), a.body);
		json("DELETE", path, null);
	}

	@Test
	void schemaOfMessages() throws Exception {
		assertTrue(get("/automations/schema").body.contains("\"webhook.method\""));
		assertTrue(get("/automations/schema/" + AreaCalls.kRepository + "/" + AreaCalls.kWorkspace).body.contains("MAX_LANES"));
		assertFalse(get("/automations/schema/" + AreaCalls.kRepository + "/none.fmw").status < 400);
	}
}
