/*
 * Tests the v3 transformation endpoints against a lanes workspace published into its own
 * repository before all tests and removed after them. kLabel is an open JSON prefix that the tests
 * close or extend, so each request supplies the LABEL parameter the workspace requires. waitFor()
 * polls a job until it leaves the waiting states, so asynchronous submits can be checked like
 * transacts. The queue test pauses the whole queue through the v2 command and resumes it in
 * finally, so a failure there still leaves the queue running for the other tests.
 */
package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.callAs;
import static COM.elrolix.webservices.fmerest.FmeRest.delete;
import static COM.elrolix.webservices.fmerest.FmeRest.firstByteSent;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kAdminPassword;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLanes;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v3/transformations: running workspaces, the jobs of each section, engines and job routes. */
public class TransformationsTest {
	/**
	 * kLabel stops inside the parameter array: appending "]}" completes a request, and appending
	 * ",{...}" adds a parameter first.
	 */
	private static final String kRepo = "V3CoreJobs", kRun = "/" + kRepo + "/lanes.fmw",
			kLabel = "{\"publishedParameters\":[{\"name\":\"LABEL\",\"value\":\"t\"}";

	@BeforeAll
	static void publish() throws Exception {
		// Publishes the workspace into kRepo once for the class.
		publishLanes(kRepo);
	}

	@AfterAll
	static void remove() throws Exception {
		// Deletes the repository after the last test.
		delete("/v3/repositories/" + kRepo);
	}

	@Test
	void submitWithTokenAndReadTheJob() throws Exception {
		// The token is named after the repository and expires after the given timeout; its value
		// authenticates the next request.
		String token = form("POST", "/v3/tokens", "name=V3CoreJobs&enabled=true&expirationTimeout=600").expect(201).json().getString("token");
		try {
			// The header sends the token in place of basic credentials, and TMDirectives carries a
			// priority and a description alongside the parameters.
			long id = send("fmetoken token=" + token, "POST", "/v3/transformations/submit" + kRun, kJson, kJson,
					(kLabel + ",{\"name\":\"MAX_LANES\",\"value\":\"3\"}],\"TMDirectives\":{\"priority\":60,\"description\":\"mine\"}}")
							.getBytes(StandardCharsets.UTF_8)).expect(202).json().getLong("id");
			JSONObject job = waitFor(id);
			assertEquals("SUCCESS", job.getString("status"));
			// In v3 the result is nested inside the job record.
			assertEquals(1, job.getJSONObject("result").getInt("numFeaturesOutput"));
			JSONObject request = get("/v3/transformations/jobs/id/" + id + "/request").expect(200).json();
			assertEquals(60, request.getJSONObject("TMDirectives").getInt("priority"));
			assertEquals("mine", request.getJSONObject("TMDirectives").getString("description"));
			assertEquals("SUCCESS", get("/v3/transformations/jobs/id/" + id + "/result").expect(200).json().getString("status"));
			// The extra header pair asks for the log as plain text, whose lines include each
			// parameter as name = value.
			Answer log = call("GET", "/v3/transformations/jobs/id/" + id + "/log", null, null, "Accept", "text/plain").expect(200);
			assertTrue(log.body.contains("LABEL = t"), log.body);
			// accept=contents serves the log as a download named job_<id>.log.
			assertTrue(get("/v3/transformations/jobs/id/" + id + "/log?accept=contents").expect(200)
					.header("Content-Disposition").contains("job_" + id + ".log"));
			assertTrue(get("/v3/transformations/jobs/completed").expect(200).body.contains("\"id\":" + id));
		} finally {
			// The token is deleted in finally, under admin and its name, so a failed assertion
			// does not leave it behind.
			delete("/v3/tokens/admin/V3CoreJobs");
		}
		// A token that does not exist is refused with 401.
		assertEquals(401, send("fmetoken token=nosuchtoken", "GET", "/v3/transformations/jobs/completed", kJson, null, null).status);
	}

	@Test
	void transactAndItsFailures() throws Exception {
		// This request supplies only LABEL.
		JSONObject result = json("POST", "/v3/transformations/transact" + kRun, kLabel + "]}").expect(200).json();
		assertEquals(1, result.getInt("numFeaturesOutput"));
		// LABEL has no default: the job fails, and the answer says so
		assertEquals("FME_FAILURE", json("POST", "/v3/transformations/transact" + kRun, "{}").expect(422).json().getString("status"));
		// The status is read directly, since a workspace that does not exist answers 404.
		assertEquals(404, json("POST", "/v3/transformations/transact/" + kRepo + "/none.fmw", "{}").status);
		// Malformed JSON answers 400 with "Invalid JSON" in the body.
		assertTrue(json("POST", "/v3/transformations/transact" + kRun, "{bad").expect(400).body.contains("Invalid JSON"));
	}

	@Test
	void severalJobsAtOnce() throws Exception {
		// The body expands to two requests, the second adding MAX_LANES=9; the results come back
		// in request order.
		JSONArray results = new JSONArray(json("POST", "/v3/transformations/transactjobs" + kRun,
				"{\"requests\":[" + kLabel + "]}," + kLabel + ",{\"name\":\"MAX_LANES\",\"value\":\"9\"}]}]}").expect(200).body);
		assertEquals(1, results.getJSONObject(0).getInt("numFeaturesOutput"));
		assertEquals(2, results.getJSONObject(1).getInt("numFeaturesOutput"));

		// a request naming a parameter the workspace lacks gets a problem in its place
		JSONArray submitted = new JSONArray(json("POST", "/v3/transformations/submitjobs" + kRun,
				"{\"requests\":[" + kLabel + "]},{\"publishedParameters\":[{\"name\":\"NOPE\",\"value\":\"1\"}]}]}")
						.expect(202).body);
		// Only the first request became a job, so only its id is waited on.
		assertEquals("SUCCESS", waitFor(submitted.getJSONObject(0).getLong("id")).getString("status"));
		assertTrue(submitted.getJSONObject(1).getString("message").contains("not resolvable"), submitted.toString());
	}

	@Test
	void transactData() throws Exception {
		String csv = "name,lanes\nNew Road,3\n";
		// Query parameters become published parameters, and opt_priority sets the job priority,
		// which comes back as priority.
		Answer sent = call("POST", "/v3/transformations/transactdata" + kRun + "?LABEL=d&MAX_LANES=9&opt_priority=7", "text/csv", csv);
		assertEquals(3, sent.expect(200).json().getInt("numFeaturesOutput"));
		// The answer read above is parsed again here.
		assertEquals(7, sent.json().getInt("priority"));

		// A free port is picked, and the server answers the same CSV on one path.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/roads.csv", exchange -> {
			byte[] body = csv.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/roads.csv";
			// The body is empty, so the data comes from the URL.
			assertEquals(3, call("POST", "/v3/transformations/transactdata" + kRun + "?LABEL=d&MAX_LANES=9&opt_geturl=" + url,
					kOctets, "").expect(200).json().getInt("numFeaturesOutput"));
		} finally {
			// Stopped in finally so the port is freed even when the assertion fails.
			server.stop(0);
		}
		// "nowhere" is not a usable URL, which answers 422.
		assertEquals(422, call("POST", "/v3/transformations/transactdata" + kRun + "?LABEL=d&opt_geturl=nowhere", "text/csv", csv).status);

		// an ftps URL is fetched over TLS: the first byte the server sees is a TLS handshake record (0x16)
		assertEquals(0x16, firstByteSent(port -> call("POST", "/v3/transformations/transactdata" + kRun + "?LABEL=d&opt_geturl=ftps://localhost:" + port
				+ "/x.txt", kOctets, "")));
		// A form-encoded body answers 501.
		assertEquals(501, form("POST", "/v3/transformations/transactdata" + kRun, "LABEL=d").status);
	}

	@Test
	void removeJobsBySection() throws Exception {
		// transact finishes the job before answering, so its id is already in completed.
		long done = json("POST", "/v3/transformations/transact" + kRun, kLabel + "]}").expect(200).json().getLong("id");
		delete("/v3/transformations/jobs/completed/" + done).expect(204);
		delete("/v3/transformations/jobs/completed/" + done).expect(404);
		// idmin above idmax is refused with 422.
		assertEquals(422, delete("/v3/transformations/jobs/completed?idmin=5&idmax=1").status);

		// a paused queue keeps the job queued; removing it from the queue aborts it
		pause(true);
		try {
			// With the queue paused, the submitted job stays queued and can be seen there.
			long queued = json("POST", "/v3/transformations/submit" + kRun, kLabel + "]}").expect(202).json().getLong("id");
			assertTrue(get("/v3/transformations/jobs/queued").body.contains("\"id\":" + queued));
			delete("/v3/transformations/jobs/queued/" + queued).expect(204);
			assertEquals("ABORTED", get("/v3/transformations/jobs/id/" + queued).json().getString("status"));
			// The aborted job moves to completed, where an id query parameter removes it.
			delete("/v3/transformations/jobs/completed?id=" + queued).expect(204);
			assertEquals(404, get("/v3/transformations/jobs/id/" + queued).status);
		} finally {
			// Resumed in finally so later tests are not stuck behind a paused queue.
			pause(false);
		}
	}

	@Test
	void enginesAndJobRoutes() throws Exception {
		// v3 wraps lists in an items object, where v2 answered a bare array.
		JSONArray engines = get("/v3/transformations/engines").expect(200).json().getJSONArray("items");
		// The first engine serves as the tag's engine throughout.
		String engine = engines.getJSONObject(0).getString("instanceName");
		String tags = "/transformations/jobroutes/tags", tag = tags + "/V3CoreTag";
		// Cleans up any leftover tag; the status is not checked.
		delete("/v3" + tag);
		form("POST", "/v3" + tags, "name=V3CoreTag&description=first&engines=" + engine + "&repositories=" + kRepo).expect(201);
		assertEquals(409, form("POST", "/v3" + tags, "name=V3CoreTag").status);
		assertEquals(422, form("POST", "/v3" + tags, "description=no+name").status);
		assertTrue(get("/v3" + tags + "?repository=" + kRepo).json().getJSONArray("items").toString().contains("V3CoreTag"));

		// The PUT replaces the whole tag, and leaving out repositories empties them.
		form("PUT", "/v3" + tag, "description=second&engines=" + engine).expect(204);
		JSONObject read = get("/v3" + tag).expect(200).json();
		assertEquals("second", read.getString("description"));
		assertEquals(0, read.getJSONArray("repositories").length());
		// Adding the repository brings it to 1, and removing the engine brings engines to 0.
		form("POST", "/v3" + tag + "/repositories", "repositories=" + kRepo).expect(204);
		delete("/v3" + tag + "/engines/" + engine).expect(204);
		read = get("/v3" + tag).json();
		assertEquals(1, read.getJSONArray("repositories").length());
		assertEquals(0, read.getJSONArray("engines").length());

		// The default tag answers with isDefault true.
		assertTrue(get("/v3/transformations/jobroutes/defaulttag").expect(200).json().getBoolean("isDefault"));
		assertTrue(get("/v3/transformations/jobroutes/tagsummaries").expect(200).body.contains("V3CoreTag"));
		delete("/v3" + tag).expect(204);
		delete("/v3" + tag).expect(404);
		assertEquals(404, get("/v3" + tag).status);
	}

	/** Pauses or resumes the transformation manager's queue (the v2 command; v3 has none). */
	private static void pause(boolean paused) throws Exception {
		// Uses the admin credentials; the boolean is concatenated, so the form sends value=true or
		// value=false.
		assertEquals(202, callAs("POST", "/v2/transformations/commands/pause", kAdmin, kAdminPassword,
				kForm, "value=" + paused).status);
	}

	/** The job once it has finished. */
	static JSONObject waitFor(long id) throws Exception {
		// Up to 100 polls 100 ms apart. Any status other than the four waiting ones counts as
		// finished, so failures and ABORTED are returned too, and only a timeout throws.
		for (int i = 0; i < 100; i++) {
			JSONObject job = get("/v3/transformations/jobs/id/" + id).expect(200).json();
			if (!job.getString("status").matches("QUEUED|SUBMITTED|PULLED|RUNNING")) {
				return job;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("job " + id + " did not finish");
	}
}
