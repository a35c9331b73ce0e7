package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.SecurityTest.as;
import static COM.elrolix.webservices.fmerest.v3.SecurityTest.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** /v3/cleanup: the clean-up tasks of each type and the clean-up configuration. */
public class CleanupTest {

	@Test
	void tasksOfEachType() throws Exception {
		for (String type : new String[] { "jobs", "tokens", "systemEvent", "automationLogs" }) {
			JSONObject tasks = new JSONObject(as("GET", "/cleanup/tasks/" + type, null).body);
			assertTrue(tasks.getInt("totalCount") >= 1, type + ": " + tasks);
		}
		int all = new JSONObject(as("GET", "/cleanup/tasks", null).body).getInt("totalCount");

		expect(201, as("POST", "/cleanup/tasks/jobs/", "mode=delete&category=cln&name=oldjobs&description=d&age=3600"));
		expect(409, as("POST", "/cleanup/tasks/jobs/", "mode=delete&category=cln&name=oldjobs&age=3600"));
		expect(400, as("POST", "/cleanup/tasks/jobs/", "mode=archive&category=cln&name=x&age=3600"));
		expect(201, as("POST", "/cleanup/tasks/files/", "mode=delete&category=cln&name=oldfiles&age=60&source=%24(FME_SHAREDRESOURCE_TEMP)%2Fcln&filter=*.txt"));
		assertEquals(all + 2, new JSONObject(as("GET", "/cleanup/tasks", null).body).getInt("totalCount"));
		assertTrue(as("GET", "/cleanup/tasks/files", null).body.contains("oldfiles"));

		JSONObject job = new JSONObject(as("GET", "/cleanup/tasks/details/cln/oldjobs", null).body);
		assertEquals("job", job.getString("type"));
		assertEquals(3600, job.getLong("age"));
		expect(204, as("PUT", "/cleanup/tasks/details/cln/oldfiles", "mode=delete&description=new&age=120&source=%24(FME_SHAREDRESOURCE_TEMP)%2Fcln&filter=*.log"));
		JSONObject files = new JSONObject(as("GET", "/cleanup/tasks/details/cln/oldfiles", null).body);
		assertEquals("*.log", files.getString("filter"));
		assertEquals(120, files.getLong("age"));
		expect(204, as("PUT", "/cleanup/tasks/details/cln/oldfiles/enabled", "value=false"));
		assertFalse(new JSONObject(as("GET", "/cleanup/tasks/details/cln/oldfiles", null).body).getBoolean("enabled"));
		expect(422, as("PUT", "/cleanup/tasks/details/cln/oldfiles/enabled", ""));

		expect(204, as("DELETE", "/cleanup/tasks/details/cln/oldfiles", null));
		expect(204, as("DELETE", "/cleanup/tasks/details/cln/oldjobs", null));
		expect(404, as("GET", "/cleanup/tasks/details/cln/oldjobs", null));
		expect(404, as("DELETE", "/cleanup/tasks/details/cln/oldjobs", null));
	}

	@Test
	void configurationAndReset() throws Exception {
		expect(204, as("POST", "/cleanup/configuration/reset", null));
		JSONObject defaults = new JSONObject(as("GET", "/cleanup/configuration", null).body);
		String config = "taskInterval=7200&warningMinDiskSpace=20&warningMinDiskPercent=15&warningOperation=OR"
				+ "&criticalMinDiskSpace=3&criticalMinDiskPercent=4&criticalOperation=AND";
		expect(204, as("PUT", "/cleanup/configuration", "watchInterval=600&" + config));
		JSONObject changed = new JSONObject(as("GET", "/cleanup/configuration", null).body);
		assertEquals(600, changed.getLong("watchInterval"));
		assertEquals("OR", changed.getString("warningOperation"));
		expect(422, as("PUT", "/cleanup/configuration", "watchInterval=-1&" + config));
		expect(422, as("PUT", "/cleanup/configuration", "watchInterval=600&warningNotificationTopic=cln_no_topic&" + config));

		expect(204, as("POST", "/cleanup/configuration/reset", null));
		assertEquals(defaults.toString(), new JSONObject(as("GET", "/cleanup/configuration", null).body).toString());
	}
}
