/*
 * Exercises the server's informational and management endpoints: version and sign-in rules, the
 * health check, the job metrics, engine managers and queue nodes, and the temporary file store.
 * The tests chain Answer.expect, which checks a status and hands the answer on for reading JSON or
 * headers. The metrics test submits one job and polls the text metrics until the completed-jobs
 * counter moves. Queue nodes and repositories left by earlier runs are deleted first, so creation
 * is not turned into a conflict.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.basic;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLanes;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/info, /healthcheck, /metrics, /management (engine managers, queues) and /tempstore. */
public class InfoTest {

	@Test
	void serverInformation() throws Exception {
		// The version reported is 2024.0 and licence management is off.
		JSONObject info = get("/v3/info").expect(200).json();
		assertEquals("2024.0", info.getString("version"));
		assertFalse(info.getBoolean("licenseManagement"));
		// Without credentials /v3/info itself answers 401.
		assertEquals(401, send(null, "GET", "/v3/info", kJson, null, null).status);
		// these two need no sign-in
		assertTrue(send(null, "GET", "/v3/info/sso", kJson, null, null).expect(200).json().has("value"));
		// whether a system email is configured depends on the other tests: only its form is checked
		get("/v3/info/systememail").expect(200).json().getBoolean("value");
	}

	@Test
	void healthCheck() throws Exception {
		// The plain health check needs no credentials; the ready=true form is asked with them.
		assertEquals("ok", send(null, "GET", "/v3/healthcheck", kJson, null, null).expect(200).json().getString("status"));
		assertEquals("ok", get("/v3/healthcheck?ready=true").expect(200).json().getString("status"));
		// textResponse switches the answer to text/plain, with the single line "status: ok".
		Answer text = get("/v3/healthcheck?textResponse=true").expect(200);
		assertTrue(text.type.startsWith("text/plain"), text.type);
		assertEquals("status: ok", text.body.trim());
	}

	@Test
	void jobMetrics() throws Exception {
		// The repository is published before the submission names it and is deleted right after
		// the job has been accepted.
		publishLanes("V3CoreInfo");
		// The counter is read before submitting, so the wait below can notice the one extra
		// completed job.
		long before = completedJobs();
		call("POST", "/v3/transformations/submit/V3CoreInfo/lanes.fmw", kJson, "{}").expect(202);
		delete("/v3/repositories/V3CoreInfo");
		// The metrics are given only to an Accept header of text/plain; without one the server
		// answers 406.
		Answer metrics = call("GET", "/v3/metrics", null, null, "Accept", "text/plain").expect(200);
		assertTrue(metrics.body.contains("# TYPE fme_queued_jobs_total gauge"), metrics.body);
		assertEquals(406, get("/v3/metrics").status);
		// Polls at most 50 times, 100 ms apart, so about 5 seconds, and stops as soon as the
		// counter changes.
		for (int i = 0; i < 50 && completedJobs() == before; i++) {
			Thread.sleep(100);
		}
		// Exactly one more job completed, although its repository was deleted after the job was
		// accepted.
		assertEquals(before + 1, completedJobs());
	}

	/**
	 * Reads the text metrics and returns the number after fme_completed_jobs_total; (?m) lets ^
	 * match at the start of each line, and the assertion fails the test when that line is absent.
	 */
	private static long completedJobs() throws Exception {
		String body = call("GET", "/v3/metrics", null, null, "Accept", "text/plain").body;
		Matcher m = Pattern.compile("(?m)^fme_completed_jobs_total (\\d+)").matcher(body);
		assertTrue(m.find(), body);
		return Long.parseLong(m.group(1));
	}

	@Test
	void enginesAndQueueNodes() throws Exception {
		// The first engine manager must report at least one engine.
		JSONObject managers = get("/v3/management/nodes/enginemanagers").expect(200).json();
		assertTrue(managers.getJSONArray("items").getJSONObject(0).getInt("numEngines") > 0, managers.toString());

		String queue = "/management/nodes/queues/v3coreq";
		// Deletes any node left by an earlier run, ignoring the answer, so the creation below can
		// expect 201.
		delete("/v3" + queue);
		String node = "{\"name\":\"v3coreq\",\"host\":\"localhost\",\"port\":6379}";
		// The Location header of the new node ends with the path used to read and delete it.
		assertTrue(json("POST", "/v3/management/nodes/queues", node).expect(201).header("Location").endsWith(queue));
		assertEquals(409, json("POST", "/v3/management/nodes/queues", node).status);
		// A node without a name is refused with 422, and the first problem listed names the field
		// "name".
		assertEquals("name", json("POST", "/v3/management/nodes/queues", "{\"host\":\"localhost\"}").expect(422).json()
				.getJSONArray("problems").getJSONObject(0).getString("field"));
		assertEquals(6379, get("/v3" + queue).expect(200).json().getInt("port"));
		assertTrue(get("/v3/management/nodes/queues").body.contains("v3coreq"));
		// a node nobody listens at fails its test, which is still answered with 200
		assertFalse(json("POST", "/v3/management/nodes/test/queues", "{\"name\":\"t\",\"host\":\"localhost\",\"port\":1}")
				.expect(200).json().getBoolean("success"));
		delete("/v3" + queue).expect(204);
		// Deleting the same node twice answers 404 the second time.
		delete("/v3" + queue).expect(404);
	}

	@Test
	void temporaryFiles() throws Exception {
		Answer stored = send(basic("admin", "admin"), "POST", "/v3/tempstore/v3core/data.csv", kJson,
				kOctets, "a,b\n".getBytes(StandardCharsets.UTF_8)).expect(200);
		assertEquals("tempstore://v3core/data.csv", stored.json().getString("uri"));
		assertEquals(4, stored.json().getInt("size"));
		// %3C is '<', so the file name a<b.csv is refused with 422, and the problem names the
		// field "file".
		assertEquals("file", send(basic("admin", "admin"), "POST", "/v3/tempstore/v3core/a%3Cb.csv", kJson,
				kOctets, new byte[1]).expect(422).json().getJSONArray("problems").getJSONObject(0).getString("field"));
		// A text/plain body is refused with 415.
		assertEquals(415, call("POST", "/v3/tempstore/v3core/data.csv", "text/plain", "x").status);
	}
}
