package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.AreaCalls.form;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.get;
import static COM.elrolix.webservices.fmerest.v3.AreaCalls.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** /v3/systemevents: configurations, completed events and schemas. */
public class SystemEventsTest {
	private static final String kConfig = "/systemevents/configurations/RESOURCE_CONNECTION_CHANGED";

	@Test
	void configurations() throws Exception {
		assertEquals("SYSTEM_EVENT_RESOURCE_CONNECTION_CHANGED", new JSONObject(get(kConfig).body).getString("topic"));
		assertEquals(204, form("PUT", kConfig + "/enabled", "value", "false").status);
		assertFalse(new JSONObject(get(kConfig).body).getBoolean("enabled"));
		assertEquals(422, form("PUT", kConfig + "/enabled", "other", "x").status);
		// a partial update keeps what it does not name
		assertEquals(204, json("PUT", kConfig, "{'sendEmail':true,'parameters':[{'name':'email_to','value':'ops@example.com'}]}").status);
		JSONObject config = new JSONObject(get(kConfig).body);
		assertTrue(config.getBoolean("sendEmail") && !config.getBoolean("enabled"), config.toString());
		assertEquals("ops@example.com", config.getJSONArray("parameters").getJSONObject(0).getString("value"));
		assertEquals(422, json("PUT", kConfig, "{'parameters':[{'name':'nosuch','value':'x'}]}").status);
		assertEquals(404, form("PUT", "/systemevents/configurations/NOSUCH/enabled", "value", "true").status);
		json("PUT", kConfig, "{'enabled':true,'sendEmail':false,'parameters':[]}");
	}

	@Test
	void eventsAreRecordedAndSchemasListed() throws Exception {
		json("PUT", kConfig, "{'enabled':true}");
		AreaCalls.create("/resources/connections", "{'name':'SE_EVENTS','type':'FILE','displayName':'e','properties':[{'name':'DIR','value':'data/temp/se'}]}");
		json("DELETE", "/resources/connections/SE_EVENTS", null);
		assertTrue(get("/systemevents/events/completed").body.contains("SE_EVENTS"));
		assertEquals(204, json("DELETE", "/systemevents/events/completed", null).status);
		assertEquals(0, new JSONObject(get("/systemevents/events/completed").body).getInt("totalCount"));

		assertTrue(get("/systemevents/schema/events/MIGRATION_TASK_COMPLETED").body.contains("\"messageSchema\""));
		assertTrue(get("/systemevents/schema/parameters").body.contains("email_to"));
		assertEquals(404, get("/systemevents/schema/parameters/NOSUCH").status);
	}
}
