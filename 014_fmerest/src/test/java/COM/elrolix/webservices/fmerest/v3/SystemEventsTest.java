/*
 * Exercises the system-event endpoints through FmeRest's static helpers, and each assertion reads
 * either the status code or the parsed JSON body of a call. Both tests use the same configuration
 * path. The first test therefore ends by writing that configuration back to enabled, with email
 * off and no parameters. The second test turns it on before relying on events being recorded.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.create;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.fields;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** /v3/systemevents: configurations, completed events and schemas. */
public class SystemEventsTest {
	/**
	 * One event configuration serves both tests. The topic read back from it carries a prefix that
	 * the path lacks.
	 */
	private static final String kConfig = "/v3/systemevents/configurations/RESOURCE_CONNECTION_CHANGED";

	@Test
	void configurations() throws Exception {
		assertEquals("SYSTEM_EVENT_RESOURCE_CONNECTION_CHANGED", new JSONObject(get(kConfig).body).getString("topic"));
		assertEquals(204, form("PUT", kConfig + "/enabled", fields("value", "false")).status);
		assertFalse(new JSONObject(get(kConfig).body).getBoolean("enabled"));
		// A form whose only field is not value is refused with 422 rather than ignored.
		assertEquals(422, form("PUT", kConfig + "/enabled", fields("other", "x")).status);
		// a partial update keeps what it does not name
		assertEquals(204, json("PUT", kConfig, "{'sendEmail':true,'parameters':[{'name':'email_to','value':'ops@example.com'}]}").status);
		// Read back after the JSON update. Enabled must still be false from the earlier form PUT,
		// which shows the partial update left it alone.
		JSONObject config = new JSONObject(get(kConfig).body);
		assertTrue(config.getBoolean("sendEmail") && !config.getBoolean("enabled"), config.toString());
		assertEquals("ops@example.com", config.getJSONArray("parameters").getJSONObject(0).getString("value"));
		assertEquals(422, json("PUT", kConfig, "{'parameters':[{'name':'nosuch','value':'x'}]}").status);
		assertEquals(404, form("PUT", "/v3/systemevents/configurations/NOSUCH/enabled", fields("value", "true")).status);
		// Restores the defaults so the other test and later runs start from an enabled
		// configuration. Its status is not checked.
		json("PUT", kConfig, "{'enabled':true,'sendEmail':false,'parameters':[]}");
	}

	@Test
	void eventsAreRecordedAndSchemasListed() throws Exception {
		json("PUT", kConfig, "{'enabled':true}");
		// Creating and then deleting a connection is what raises the event. The completed list is
		// then searched for the connection's name.
		create("/v3/resources/connections", "{'name':'SE_EVENTS','type':'FILE','displayName':'e','properties':[{'name':'DIR','value':'data/temp/se'}]}");
		delete("/v3/resources/connections/SE_EVENTS");
		assertTrue(get("/v3/systemevents/events/completed").body.contains("SE_EVENTS"));
		// Clearing the completed events must leave totalCount at zero on the next read.
		assertEquals(204, delete("/v3/systemevents/events/completed").status);
		assertEquals(0, new JSONObject(get("/v3/systemevents/events/completed").body).getInt("totalCount"));

		assertTrue(get("/v3/systemevents/schema/events/MIGRATION_TASK_COMPLETED").body.contains("\"messageSchema\""));
		assertTrue(get("/v3/systemevents/schema/parameters").body.contains("email_to"));
		assertEquals(404, get("/v3/systemevents/schema/parameters/NOSUCH").status);
	}
}
