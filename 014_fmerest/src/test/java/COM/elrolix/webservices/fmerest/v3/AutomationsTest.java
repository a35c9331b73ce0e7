/*
 * Drives the v3 automation endpoints: workflows, their canvas components, webhook and other
 * triggers, logs, tags, keys, preview and the message schema. The automation helper creates a
 * workflow whose webhook, scheduler and manual trigger each link to one workspace node, enables it
 * and returns its id; AppsTest uses it too. Jobs run after the trigger has answered, so awaitJob
 * polls the log until a job has run and finished. Every workflow is tagged areatests and deleted
 * at the end of its test.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.create;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.kRoadsWorkspace;
import static COM.elrolix.webservices.fmerest.FmeRest.publishRoads;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static COM.elrolix.webservices.fmerest.FmeRest.text;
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

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/automations: workflows, their components, triggers, logs and schema. */
public class AutomationsTest {
	/**
	 * kWorkflows has a slash at both ends, so ids and subpaths can be appended directly. kId ends
	 * in ten digits, and a two-digit number completes the id, so kId + 11 ends in ...000011.
	 */
	private static final String kWorkflows = "/automations/workflows/", kId = "a0000000-0000-0000-0000-0000000000";
	/** The nodes (and their ports): webhook 11 (12), scheduler 13 (14), manual trigger 15 (16), workspace 17 (18). */
	private static final String kHook = kId + 11, kSchedule = kId + 13, kRun = kId + 17;

	@BeforeAll
	static void workspace() throws Exception {
		publishRoads();
	}

	/**
	 * The single port, named success, gets id + 1, so node 11 has port 12. The parameters string
	 * goes between the braces as is.
	 */
	private static String node(int id, String name, String type, String parameters) {
		return "{'id':'" + kId + id + "','name':'" + name + "','type':'" + type + "','position':{'x':0,'y':0},'enabled':true,"
				+ "'ports':[{'id':'" + kId + (id + 1) + "','name':'success'}],'parameters':{" + parameters + "},'encrypted':[],'properties':{}}";
	}

	/**
	 * Every link goes to the workspace node, and from is a port id, not a node id.
	 */
	private static String link(int id, int from) {
		return "{'id':'" + kId + id + "','fromId':'" + kId + from + "','toId':'" + kRun + "'}";
	}

	/** An automation whose triggers run roads.fmw with MAX_LANES from the webhook's "lanes". */
	static String automation(String name, boolean requireAuth) throws Exception {
		String id = create("/v3" + kWorkflows, "{'name':'" + name + "','tags':['areatests']}");
		// Links 19, 20 and 21 join ports 12, 14 and 16 to node 17. The workspace takes MAX_LANES
		// from the webhook's lanes value.
		String canvas = "{'objects':[" + node(11, "hook", "Webhook", "'REQUIRE_AUTHENTICATION':'" + requireAuth + "'") + ","
				+ node(13, "every day", "Scheduler", "") + "," + node(15, "manual", "Trigger", "") + "," + node(17, "run", "Workspace",
						"'REPOSITORY':'" + kRoads + "','WORKSPACE':'" + kRoadsWorkspace + "','MAX_LANES':'$(webhook.lanes)'")
				+ "],'links':[" + link(19, 12) + "," + link(20, 14) + "," + link(21, 16) + "],'globals':{}}";
		// The components must be stored before the workflow is enabled, because enabling checks
		// them, as workflowSettings shows.
		assertEquals(204, json("PUT", "/v3" + kWorkflows + id + "/components", canvas).status);
		assertEquals(204, form("PUT", "/v3" + kWorkflows + id + "/enabled", fields("value", "true")).status);
		return id;
	}

	/** The log, once an event has run its job and finished. */
	private static String awaitJob(String id) throws Exception {
		// Up to 100 reads, 100 ms apart. The quote after "finished" matches the end of a JSON
		// string, so it counts a message that ends in "finished" and not a longer one.
		for (int i = 0; i < 100; i++) {
			String log = get("/v3" + kWorkflows + id + "/log").body;
			if (log.contains("ran as job") && log.contains(" finished\"")) {
				return log;
			}
			Thread.sleep(100);
		}
		// The poll gives up after about 10 s and fails the test.
		throw new AssertionError("no job ran");
	}

	/** An anonymous webhook call runs the workspace with the message's values. */
	@Test
	void webhookRunsAJob() throws Exception {
		String id = automation("AT_HOOK", false);
		// No credentials are sent, because the automation was built without
		// REQUIRE_AUTHENTICATION.
		Answer r = send(null, "POST", "/v3" + kWorkflows + id + "/" + kHook + "/message", kJson, kJson,
				bytes("{\"lanes\":\"1\"}"));
		assertEquals(202, r.status, r.body);
		// The job number is taken from the log so that its output file can be found.
		Matcher job = Pattern.compile("ran as job (\\d+): SUCCESS").matcher(awaitJob(id));
		assertTrue(job.find());
		// The path is relative to the working directory. With lanes 1 the output holds Mill Lane
		// and not Main Street.
		String csv = text(new File("data/results/" + job.group(1), "roads.csv"));
		assertTrue(csv.contains("Mill Lane") && !csv.contains("Main Street"), csv);

		// One webhook call gives one event and one successful run in the stats.
		assertEquals(1, new JSONArray(get("/v3" + kWorkflows + id + "/events").body).length());
		assertEquals(1, new JSONArray(get("/v3" + kWorkflows + id + "/stats").body).getJSONObject(0).getInt("success"));
		// latest first; without a filter every line is listed
		JSONArray lines = new JSONObject(get("/v3" + kWorkflows + id + "/log?sort=-time").body).getJSONArray("items");
		// -time sorts newest first, so the first line is the final "finished" message.
		assertTrue(lines.length() > 2 && lines.getJSONObject(0).getString("message").endsWith("finished"), lines.toString());
		// With inform=true and accept=contents the log comes back as text, not as an item list.
		r = send(kAsAdmin, "GET", "/v3" + kWorkflows + id + "/log?inform=true&accept=contents", "*/*", null, null);
		assertTrue(r.body.contains("ran as job"), r.body);
		delete("/v3" + kWorkflows + id);
	}

	@Test
	void webhookRulesAndOtherTriggers() throws Exception {
		String id = automation("AT_AUTH", true), message = kWorkflows + id + "/" + kHook + "/message";
		byte[] body = bytes("{\"lanes\":\"2\"}");
		// With authentication required an anonymous call gives 401, while admin's PUT on the next
		// line is accepted, so the webhook is not limited to POST.
		assertEquals(401, send(null, "POST", "/v3" + message, kJson, kJson, body).status);
		assertEquals(202, send(kAsAdmin, "PUT", "/v3" + message, kJson, kJson, body).status);
		// a call without a body has no content type
		assertEquals(202, send(kAsAdmin, "DELETE", "/v3" + message, kJson, null, null).status);
		// Waiting here lets the webhook job finish before the other triggers fire.
		awaitJob(id);
		// Posting to the scheduler node's id fires it, while the workspace node's id gives 404
		// because it is not a trigger.
		assertEquals(202, json("POST", "/v3" + kWorkflows + id + "/" + kSchedule, "{}").status);
		assertEquals(404, json("POST", "/v3" + kWorkflows + id + "/" + kRun, "{}").status);
		assertEquals(202, json("POST", "/v3" + kWorkflows + id + "/trigger", "{'lanes':'3'}").status);
		// An automationAppId that names no app gives 422.
		assertEquals(422, json("POST", "/v3" + kWorkflows + id + "/trigger?automationAppId=x", "{}").status);

		assertEquals(204, form("PUT", "/v3" + kWorkflows + id + "/enabled", fields("value", "false")).status);
		// Once the workflow is disabled, its webhook answers 409 even for admin.
		assertEquals(409, send(kAsAdmin, "POST", "/v3" + message, kJson, kJson, body).status);
		assertEquals(204, delete("/v3" + kWorkflows + id + "/log").status);
		// After the log is deleted its totalCount is 0.
		assertEquals(0, new JSONObject(get("/v3" + kWorkflows + id + "/log").body).getInt("totalCount"));
		// Sorting by name is refused with 422.
		assertEquals(422, get("/v3" + kWorkflows + id + "/log?sort=name").status);
		assertEquals(204, delete("/v3" + kWorkflows + id).status);
		assertEquals(404, get("/v3" + kWorkflows + id).status);
		// An id that is not valid gives 422, while a deleted valid id gave 404.
		assertEquals(422, get("/v3" + kWorkflows + "notanid").status);
	}

	@Test
	void workflowSettings() throws Exception {
		String path = kWorkflows + create("/v3" + kWorkflows, "{'name':'AT_SET','tags':['areatests']}");
		assertTrue(get("/v3" + kWorkflows + "?tag=areatests").body.contains("\"AT_SET\""));
		// The PUT renames the workflow and adds a tag. It was never enabled, so it reads back as
		// not enabled.
		assertEquals(204, json("PUT", "/v3" + path, "{'name':'AT_SET2','tags':['areatests','second']}").status);
		JSONObject w = new JSONObject(get("/v3" + path).body);
		assertTrue(w.getString("name").equals("AT_SET2") && !w.getBoolean("enabled"), w.toString());
		// A body with no name and an empty tag list is refused.
		assertEquals(422, json("PUT", "/v3" + path, "{'tags':[]}").status);
		// a workflow that does not run takes no trigger
		assertEquals(409, json("POST", "/v3" + path + "/trigger", "{}").status);

		assertEquals(204, json("PUT", "/v3" + path + "/preview", "{'thumbnail':'data:image/png;base64,AAAA'}").status);
		// The thumbnail comes back exactly as it was stored.
		assertEquals("data:image/png;base64,AAAA", new JSONObject(get("/v3" + path + "/preview").body).getString("thumbnail"));
		assertEquals(204, json("PUT", "/v3" + path + "/keys", "{'manualKeys':[{'name':'lanes','prompt':'Lanes','type':'number','defaultValue':'3'},"
				+ "{'name':'who','prompt':'Who','type':'text'}]}").status);
		assertEquals("number", new JSONObject(get("/v3" + path + "/keys").body).getJSONArray("manualKeys").getJSONObject(0).getString("type"));
		// Two manual keys with the same name give 422.
		assertEquals(422, json("PUT", "/v3" + path + "/keys", "{'manualKeys':[{'name':'a','prompt':'A','type':'text'},{'name':'a','prompt':'B','type':'text'}]}").status);

		assertEquals(201, form("POST", "/v3" + kWorkflows + "tags", fields("tag", "at-tag")).status);
		assertTrue(get("/v3" + kWorkflows + "tags").body.contains("\"at-tag\""));
		assertEquals(204, delete("/v3" + kWorkflows + "tags/at-tag").status);
		// Deleting a tag that is already gone gives 404.
		assertEquals(404, delete("/v3" + kWorkflows + "tags/at-tag").status);

		// a workspace node naming a missing workspace is not valid, and the workflow cannot be started with it
		String bad = node(17, "run", "Workspace", "'REPOSITORY':'" + kRoads + "','WORKSPACE':'none.fmw'");
		// The test endpoint checks a single node and reports it as Invalid.
		assertEquals("Invalid", new JSONObject(json("POST", "/v3" + kWorkflows + "test", "{'object':" + bad + ",'globals':{}}").body).getString("type"));
		// Invalid components are still stored. They are refused only when the workflow is enabled,
		// with a 422 that names the missing workspace.
		assertEquals(204, json("PUT", "/v3" + path + "/components", "{'objects':[" + bad + "],'links':[],'globals':{}}").status);
		Answer a = form("PUT", "/v3" + path + "/enabled", fields("value", "true"));
		assertEquals(422, a.status);
		assertTrue(a.body.contains("none.fmw"), a.body);
		delete("/v3" + path);
	}

	@Test
	void schemaOfMessages() throws Exception {
		assertTrue(get("/v3/automations/schema").body.contains("\"webhook.method\""));
		assertTrue(get("/v3/automations/schema/" + kRoads + "/" + kRoadsWorkspace).body.contains("MAX_LANES"));
		// Only a failing status is required here, not a specific code.
		assertFalse(get("/v3/automations/schema/" + kRoads + "/none.fmw").status < 400);
	}
}
