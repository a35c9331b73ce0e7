/*
 * Exercises the server's clean-up endpoints through the shared FmeRest request helpers. One test
 * lists the tasks of each type, then creates, reads, edits, disables and deletes two tasks while
 * checking that the total count moves with them. The other changes the clean-up configuration,
 * checks which values are refused and resets it. Both tests undo what they create, so a rerun
 * starts from the same state.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** /v3/cleanup: the clean-up tasks of each type and the clean-up configuration. */
public class CleanupTest {

	@Test
	void tasksOfEachType() throws Exception {
		// Each of these four types must already hold at least one task before anything is created
		// here; the failure message names the type and the body.
		for (String type : new String[] { "jobs", "tokens", "systemEvent", "automationLogs" }) {
			JSONObject tasks = new JSONObject(get("/v3/cleanup/tasks/" + type).body);
			assertTrue(tasks.getInt("totalCount") >= 1, type + ": " + tasks);
		}
		// The overall count is taken before any creation, so the check below can expect exactly
		// two more.
		int all = new JSONObject(get("/v3/cleanup/tasks").body).getInt("totalCount");

		expect(201, form("POST", "/v3/cleanup/tasks/jobs/", "mode=delete&category=cln&name=oldjobs&description=d&age=3600"));
		// Same category and name as the task just created, so the server answers 409 even though
		// the description is left out.
		expect(409, form("POST", "/v3/cleanup/tasks/jobs/", "mode=delete&category=cln&name=oldjobs&age=3600"));
		// A jobs task in archive mode is refused with 400 and adds nothing to the count.
		expect(400, form("POST", "/v3/cleanup/tasks/jobs/", "mode=archive&category=cln&name=x&age=3600"));
		// The source is URL-encoded: %24 is '$' and %2F is '/', so the server receives
		// $(FME_SHAREDRESOURCE_TEMP)/cln.
		expect(201, form("POST", "/v3/cleanup/tasks/files/", "mode=delete&category=cln&name=oldfiles&age=60&source=%24(FME_SHAREDRESOURCE_TEMP)%2Fcln&filter=*.txt"));
		// Only the two 201 creations count; the 409 and 400 attempts must have left the total
		// unchanged.
		assertEquals(all + 2, new JSONObject(get("/v3/cleanup/tasks").body).getInt("totalCount"));
		assertTrue(get("/v3/cleanup/tasks/files").body.contains("oldfiles"));

		// Details are addressed by category, then name; a task created under jobs reports its type
		// as "job".
		JSONObject job = new JSONObject(get("/v3/cleanup/tasks/details/cln/oldjobs").body);
		assertEquals("job", job.getString("type"));
		assertEquals(3600, job.getLong("age"));
		// The PUT replaces the filter and the age, and the read that follows proves both changes
		// were stored.
		expect(204, form("PUT", "/v3/cleanup/tasks/details/cln/oldfiles", "mode=delete&description=new&age=120&source=%24(FME_SHAREDRESOURCE_TEMP)%2Fcln&filter=*.log"));
		JSONObject files = new JSONObject(get("/v3/cleanup/tasks/details/cln/oldfiles").body);
		assertEquals("*.log", files.getString("filter"));
		assertEquals(120, files.getLong("age"));
		expect(204, form("PUT", "/v3/cleanup/tasks/details/cln/oldfiles/enabled", "value=false"));
		assertFalse(new JSONObject(get("/v3/cleanup/tasks/details/cln/oldfiles").body).getBoolean("enabled"));
		// An empty form carries no value, so the server answers 422 and the flag stays false.
		expect(422, form("PUT", "/v3/cleanup/tasks/details/cln/oldfiles/enabled", ""));

		expect(204, delete("/v3/cleanup/tasks/details/cln/oldfiles"));
		expect(204, delete("/v3/cleanup/tasks/details/cln/oldjobs"));
		// Once deleted, both reading and deleting again answer 404.
		expect(404, get("/v3/cleanup/tasks/details/cln/oldjobs"));
		expect(404, delete("/v3/cleanup/tasks/details/cln/oldjobs"));
	}

	@Test
	void configurationAndReset() throws Exception {
		// Reset first, so the defaults read next do not depend on what earlier runs left behind.
		expect(204, form("POST", "/v3/cleanup/configuration/reset", null));
		JSONObject defaults = new JSONObject(get("/v3/cleanup/configuration").body);
		// Shared settings, so the requests below differ only in watchInterval or in the
		// notification topic.
		String config = "taskInterval=7200&warningMinDiskSpace=20&warningMinDiskPercent=15&warningOperation=OR"
				+ "&criticalMinDiskSpace=3&criticalMinDiskPercent=4&criticalOperation=AND";
		expect(204, form("PUT", "/v3/cleanup/configuration", "watchInterval=600&" + config));
		JSONObject changed = new JSONObject(get("/v3/cleanup/configuration").body);
		assertEquals(600, changed.getLong("watchInterval"));
		assertEquals("OR", changed.getString("warningOperation"));
		// A negative watch interval is refused with 422.
		expect(422, form("PUT", "/v3/cleanup/configuration", "watchInterval=-1&" + config));
		// Adding warningNotificationTopic=cln_no_topic turns an otherwise accepted request into a
		// 422.
		expect(422, form("PUT", "/v3/cleanup/configuration", "watchInterval=600&warningNotificationTopic=cln_no_topic&" + config));

		expect(204, form("POST", "/v3/cleanup/configuration/reset", null));
		// Comparing the serialised forms checks that every field is back to the value read after
		// the first reset.
		assertEquals(defaults.toString(), new JSONObject(get("/v3/cleanup/configuration").body).toString());
	}
}
