package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/deployments: the nodes of the deployment and the processes of a node. */
public class DeploymentsTest {
	private static final String kControl = "/deployments/nodes/localhost/processes/control";

	@Test
	void nodes() throws Exception {
		assertEquals("localhost", new JSONObject(get("/deployments").body).getString("name"));
		FmeRest.Answer a = form("POST", "/deployments/nodes", "name", "dp-node", "host", "127.0.0.2", "description", "d",
				"registered", "false");
		assertEquals(201, a.status, a.body);
		assertFalse(get("/deployments/nodes?filter=registered").body.contains("dp-node"));
		assertTrue(new JSONObject(form("PUT", "/deployments/nodes/dp-node", "registered", "true").body).getBoolean("registered"));
		assertTrue(get("/deployments/nodes?filter=registered").body.contains("dp-node"));
		assertEquals(409, form("POST", "/deployments/nodes", "name", "dp-node", "host", "127.0.0.3").status);
		assertEquals(422, form("POST", "/deployments/nodes", "name", "dp-nohost").status);
		// removing a node de-registers it
		assertEquals(204, json("DELETE", "/deployments/nodes/dp-node", null).status);
		assertEquals(404, get("/deployments/nodes/dp-node").status);
		assertEquals(404, get("/deployments/nodes/dp-node/processes/configs").status);
	}

	@Test
	void processConfigurations() throws Exception {
		String configs = "/deployments/nodes/localhost/processes/configs";
		JSONObject template = new JSONObject(get(configs + "/types/engine/template").body);
		template.put("name", "DP_ENGINE");
		FmeRest.Answer a = json("POST", configs + "/types/engine?engineType=DYNAMIC", template.toString());
		assertEquals(201, a.status, a.body);
		assertEquals("fme APPLICATION_SERVER -ENGINE_TYPE DYNAMIC",
				new JSONObject(a.body).getJSONObject("execparams").getJSONObject("start").getString("FME_START_CMD"));
		assertTrue(get(configs + "/types/engine").body.contains("\"DP_ENGINE\""));
		assertEquals(409, json("POST", configs + "/types/engine", template.toString()).status);
		assertEquals(501, json("POST", configs + "/types/system", template.toString()).status);
		assertEquals(204, json("DELETE", configs + "/named/DP_ENGINE", null).status);
		assertEquals(404, get(configs + "/named/DP_ENGINE").status);
	}

	@Test
	void startAndStopProcesses() throws Exception {
		assertEquals(202, json("DELETE", kControl + "/type/engine", null).status);
		for (Object o : new JSONArray(get(kControl + "/type/engine").body)) {
			assertEquals("STOPPED", ((JSONObject) o).getString("state"));
		}
		FmeRest.Answer a = json("POST", kControl + "/named/STANDIN_ENGINE_1", null);
		assertEquals(202, a.status, a.body);
		assertEquals("STARTED", new JSONObject(a.body).getString("state"));
		assertEquals("STOPPED", new JSONObject(get(kControl + "/named/STANDIN_ENGINE_2").body).getString("state"));
		assertEquals(202, json("DELETE", kControl + "/named/STANDIN_ENGINE_1", null).status);
		assertEquals(404, json("POST", kControl + "/named/DP_NONE", null).status);
		assertEquals(202, json("POST", kControl, null).status);
		for (Object o : new JSONArray(get(kControl).body)) {
			assertEquals("STARTED", ((JSONObject) o).getString("state"));
		}
		assertEquals(501, get(kControl + "/type/system").status);
	}
}
