/*
 * Exercises the deployment endpoints: registering and removing nodes, creating process
 * configurations from the server's own template, and starting and stopping the processes of the
 * localhost node. Each test checks the status codes and reads back state after every change. What
 * a test creates it also deletes, so a rerun meets the same names. The process test relies on the
 * processes named STANDIN_ENGINE_1 and STANDIN_ENGINE_2 already being present on localhost.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/deployments: the nodes of the deployment and the processes of a node. */
public class DeploymentsTest {
	/**
	 * Base path for process control on localhost; the suffixes /type/<type> and /named/<name>
	 * select a group of processes or a single one.
	 */
	private static final String kControl = "/v3/deployments/nodes/localhost/processes/control";

	@Test
	void nodes() throws Exception {
		// The deployment itself is named after its only built-in node, localhost.
		assertEquals("localhost", new JSONObject(get("/v3/deployments").body).getString("name"));
		// fields takes alternating names and values; the node is created unregistered.
		Answer a = form("POST", "/v3/deployments/nodes", fields("name", "dp-node", "host", "127.0.0.2", "description", "d",
				"registered", "false"));
		assertEquals(201, a.status, a.body);
		// While registered is false, the registered filter leaves the node out.
		assertFalse(get("/v3/deployments/nodes?filter=registered").body.contains("dp-node"));
		// The PUT answers with the updated node, whose registered flag has become true.
		assertTrue(new JSONObject(form("PUT", "/v3/deployments/nodes/dp-node", fields("registered", "true")).body).getBoolean("registered"));
		assertTrue(get("/v3/deployments/nodes?filter=registered").body.contains("dp-node"));
		// Node names are unique: a second node named dp-node is refused with 409 even with another
		// host.
		assertEquals(409, form("POST", "/v3/deployments/nodes", fields("name", "dp-node", "host", "127.0.0.3")).status);
		// A node without a host is refused with 422.
		assertEquals(422, form("POST", "/v3/deployments/nodes", fields("name", "dp-nohost")).status);
		// removing a node de-registers it
		assertEquals(204, delete("/v3/deployments/nodes/dp-node").status);
		assertEquals(404, get("/v3/deployments/nodes/dp-node").status);
		// The node's process configurations disappear together with the node.
		assertEquals(404, get("/v3/deployments/nodes/dp-node/processes/configs").status);
	}

	@Test
	void processConfigurations() throws Exception {
		// Every use below puts "/v3" in front of this path.
		String configs = "/deployments/nodes/localhost/processes/configs";
		// The engine template is fetched from the server and only renamed, so the POST body
		// carries every field the server requires.
		JSONObject template = new JSONObject(get("/v3" + configs + "/types/engine/template").body);
		template.put("name", "DP_ENGINE");
		// The engineType=DYNAMIC query becomes the -ENGINE_TYPE DYNAMIC part of the start command
		// that is checked next.
		Answer a = json("POST", "/v3" + configs + "/types/engine?engineType=DYNAMIC", template.toString());
		assertEquals(201, a.status, a.body);
		assertEquals("fme APPLICATION_SERVER -ENGINE_TYPE DYNAMIC",
				new JSONObject(a.body).getJSONObject("execparams").getJSONObject("start").getString("FME_START_CMD"));
		assertTrue(get("/v3" + configs + "/types/engine").body.contains("\"DP_ENGINE\""));
		// Posting the same name again is refused with 409.
		assertEquals(409, json("POST", "/v3" + configs + "/types/engine", template.toString()).status);
		// Creating a configuration of type system is answered with 501.
		assertEquals(501, json("POST", "/v3" + configs + "/types/system", template.toString()).status);
		assertEquals(204, delete("/v3" + configs + "/named/DP_ENGINE").status);
		assertEquals(404, get("/v3" + configs + "/named/DP_ENGINE").status);
	}

	@Test
	void startAndStopProcesses() throws Exception {
		// DELETE on a type stops every engine process, and all of them then report STOPPED.
		assertEquals(202, delete(kControl + "/type/engine").status);
		for (Object o : new JSONArray(get(kControl + "/type/engine").body)) {
			assertEquals("STOPPED", ((JSONObject) o).getString("state"));
		}
		// POST with no body starts one named process; the 202 answer already reports it as
		// STARTED.
		Answer a = json("POST", kControl + "/named/STANDIN_ENGINE_1", null);
		assertEquals(202, a.status, a.body);
		assertEquals("STARTED", new JSONObject(a.body).getString("state"));
		// Starting one engine leaves the others stopped.
		assertEquals("STOPPED", new JSONObject(get(kControl + "/named/STANDIN_ENGINE_2").body).getString("state"));
		assertEquals(202, delete(kControl + "/named/STANDIN_ENGINE_1").status);
		// An unknown process name answers 404.
		assertEquals(404, json("POST", kControl + "/named/DP_NONE", null).status);
		// POST on the bare control path starts every process, so all of them then report STARTED.
		assertEquals(202, json("POST", kControl, null).status);
		for (Object o : new JSONArray(get(kControl).body)) {
			assertEquals("STARTED", ((JSONObject) o).getString("state"));
		}
		// Process control for the system type is answered with 501.
		assertEquals(501, get(kControl + "/type/system").status);
	}
}
