/*
 * Exercises the schedules endpoints on a running server through the static FmeRest helpers, which
 * return answers that chain expect(status), json(), header() and body. A repository is published
 * once before all tests and removed after them, together with the task, so every request can point
 * at its lanes.fmw workspace. task builds each body from one template, so a test changes only the
 * name, the recurrence fields and the request. scheduleLifecycle runs in a fixed order, with each
 * step relying on what the step before it stored: create, conflict, read, partial updates,
 * trigger, delete.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLanes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /v3/schedules: scheduled tasks, their categories and triggering them. */
public class SchedulesTest {
	/**
	 * kTask is the path the server gives a task named nightly in category v3core, and the create
	 * step checks the Location header against it, so renaming the task or category in task() calls
	 * means changing this too.
	 */
	private static final String kRepo = "V3CoreSchedules", kTask = "/v3/schedules/v3core/nightly";

	@BeforeAll
	static void publish() throws Exception {
		publishLanes(kRepo);
	}

	@AfterAll
	static void remove() throws Exception {
		// The task goes first, then the repository its task points at; neither status is checked,
		// because scheduleLifecycle normally deleted the task already.
		delete(kTask);
		delete("/v3/repositories/" + kRepo);
	}

	/** A task of category v3core running lanes.fmw, with the recurrence fields and request given. */
	private static String task(String name, String recurrence, String request) {
		// Plain concatenation with no escaping: name must hold no quote, and recurrence is spliced
		// in raw, so it must be complete "key":value pairs. A null request leaves the request key
		// out entirely, which the PUT steps use to show the stored request survives; "{}" sends an
		// empty one instead.
		return "{\"name\":\"" + name + "\",\"category\":\"v3core\",\"repository\":\"" + kRepo
				+ "\",\"workspace\":\"lanes.fmw\",\"enabled\":false," + recurrence
				+ (request == null ? "" : ",\"request\":" + request) + "}";
	}

	@Test
	void scheduleLifecycle() throws Exception {
		// Clears a task left by an earlier failed run so the following POST can get 201 rather
		// than 409.
		delete(kTask);
		String params = "{\"publishedParameters\":[{\"name\":\"LABEL\",\"value\":\"nightly\"},{\"name\":\"MAX_LANES\",\"value\":\"9\"}]}";
		assertTrue(json("POST", "/v3/schedules", task("nightly", "\"recurrence\":\"interval\",\"interval\":1,\"unit\":\"day\"", params))
				.expect(201).header("Location").endsWith(kTask));
		// The second POST differs in recurrence and request, yet the name alone makes it a
		// conflict.
		assertEquals(409, json("POST", "/v3/schedules", task("nightly", "\"recurrence\":\"none\"", "{}")).status);
		JSONObject read = get(kTask).expect(200).json();
		// The unit went in as "day" and reads back as "DAY".
		assertEquals("DAY", read.getString("unit"));
		assertEquals(2, read.getJSONObject("request").getJSONArray("publishedParameters").length());
		assertTrue(get("/v3/schedules/categories").expect(200).body.contains("\"v3core\""));
		// Exactly one match holds only while no other v3core task exists on the server.
		assertEquals(1, get("/v3/schedules?category=v3core").expect(200).json().getInt("totalCount"));

		// a new request keeps the old values of the parameters it leaves out
		json("PUT", kTask, task("nightly", "\"recurrence\":\"cron\",\"cron\":\"0 0 2 * * ?\"",
				"{\"publishedParameters\":[{\"name\":\"LABEL\",\"value\":\"late\"}]}")).expect(204);
		// The merge by name leaves two parameters: LABEL becomes late and MAX_LANES keeps 9 from
		// the create step.
		read = get(kTask).json();
		assertEquals("0 0 2 * * ?", read.getString("cron"));
		JSONArray values = read.getJSONObject("request").getJSONArray("publishedParameters");
		assertEquals(2, values.length(), values.toString());
		assertTrue(values.toString().contains("\"late\"") && values.toString().contains("\"9\""), values.toString());
		// without a request the stored one stays
		json("PUT", kTask, task("nightly", "\"recurrence\":\"none\"", null)).expect(204);
		assertTrue(get(kTask).body.contains("\"late\""));
		// a step of a wildcard is a valid field
		json("PUT", kTask, task("nightly", "\"recurrence\":\"cron\",\"cron\":\"0 */5 * * * ?\"", null)).expect(204);
		// The PUT targets the nightly path but names the task renamed in its body, and the first
		// problem's reason is immutable.
		assertEquals("immutable", json("PUT", kTask, task("renamed", "\"recurrence\":\"none\"", null)).expect(422).json()
				.getJSONArray("problems").getJSONObject(0).getString("reason"));

		// triggering runs the task's job now
		call("POST", kTask + "/trigger", null, null).expect(204);
		// Polls the completed jobs up to 50 times, 100 ms apart (about five seconds), for the
		// value late, which only this task's request carries.
		boolean ran = false;
		for (int i = 0; i < 50 && !ran; i++) {
			ran = get("/v3/transformations/jobs/completed").body.contains("\"late\"");
			Thread.sleep(100);
		}
		assertTrue(ran, "the triggered job is among the completed jobs");

		delete(kTask).expect(204);
		// Once the task is deleted, both a second delete and a trigger give 404.
		delete(kTask).expect(404);
		assertEquals(404, call("POST", kTask + "/trigger", null, null).status);
	}

	@Test
	void invalidSchedules() throws Exception {
		// A free string fails the syntax check with reason pattern; the next case passes that
		// check and fails later.
		assertEquals("pattern", json("POST", "/v3/schedules", task("x", "\"recurrence\":\"cron\",\"cron\":\"not cron\"", "{}"))
				.expect(422).json().getJSONArray("problems").getJSONObject(0).getString("reason"));
		// fields of the right form but too few: the scheduler refuses it
		assertTrue(json("POST", "/v3/schedules", task("x", "\"recurrence\":\"cron\",\"cron\":\"0 0\"", "{}")).expect(422).body
				.contains("5, 6 or 7 fields"));
		// Interval recurrence without interval or unit yields two problems; only the count is
		// asserted, not which fields.
		JSONArray problems = json("POST", "/v3/schedules", task("x", "\"recurrence\":\"interval\"", "{}")).expect(422).json()
				.getJSONArray("problems");
		assertEquals(2, problems.length(), problems.toString());
		// This body has no name, category or recurrence; the assertion needs only recurrence and
		// category to be among the problems.
		problems = json("POST", "/v3/schedules", "{\"repository\":\"" + kRepo + "\",\"workspace\":\"lanes.fmw\",\"request\":{}}")
				.expect(422).json().getJSONArray("problems");
		assertTrue(problems.toString().contains("\"recurrence\"") && problems.toString().contains("\"category\""),
				problems.toString());
		// A success topic that names no known topic is refused with reason dependency.
		assertEquals("dependency", json("POST", "/v3/schedules", task("x", "\"recurrence\":\"none\"",
				"{\"NMDirectives\":{\"successTopics\":[\"V3CORE_NO_TOPIC\"]}}")).expect(422).json()
				.getJSONArray("problems").getJSONObject(0).getString("reason"));
		// This body also lacks the required fields, yet the unknown repository makes the answer
		// 404 rather than 422.
		assertEquals(404, json("POST", "/v3/schedules", "{\"repository\":\"V3CoreNone\",\"workspace\":\"lanes.fmw\",\"request\":{}}").status);
		// Sorting by a field the list does not support gives 422.
		assertEquals(422, get("/v3/schedules?sort=owner").status);
		assertEquals(404, get("/v3/schedules/v3core/none").status);
	}
}
