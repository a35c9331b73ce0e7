/*
 * Runs the v2 transformation commands against a workspace published once before all tests.
 * submit() returns at once with an id, so it polls the completed section through listed() until
 * the job appears. The feature counts asserted against kCsv follow MAX_LANES: with 2 the test
 * expects 2 (rows A and C have at most 2 lanes), and with 9 it expects all 3. Two data paths are
 * covered, a CSV request body and a URL the server fetches from a short-lived local HTTP server.
 */
package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.FmeRest.basic;
import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.firstByteSent;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Repository;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Workspace;
import static COM.elrolix.webservices.fmerest.FmeRest.kXml;
import static COM.elrolix.webservices.fmerest.FmeRest.publishV2;
import static COM.elrolix.webservices.fmerest.FmeRest.resource;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static COM.elrolix.webservices.fmerest.FmeRest.upload;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v2/transformations: submit, transact and transactdata, the jobs by section and id, engines. */
public class TransformationsTest {
	/**
	 * A header plus three roads with lane counts 2, 6 and 1.
	 */
	private static final String kCsv = "name,lanes,x,y\nA,2,0,0\nB,6,1,1\nC,1,2,2\n";
	/**
	 * The repository and workspace path that follows each command path.
	 */
	private static final String kRun = "/" + kV2Repository + "/" + kV2Workspace;

	@BeforeAll
	static void publish() throws Exception {
		// Runs before every test, so each test can rely on the workspace being there.
		publishV2();
	}

	/** Submits a job and waits until the stand-in has run it (submit answers at once). */
	private static long submit(String maxLanes) throws Exception {
		// The body carries MAX_LANES as the only published parameter, and the 202 answer's id
		// names the job.
		long id = json("POST", "/v2/transformations/commands/submit" + kRun,
				"{\"publishedParameters\":[{\"name\":\"MAX_LANES\",\"value\":\"" + maxLanes + "\"}]}").expect(202).json()
						.getLong("id");
		// Up to 100 checks 100 ms apart, about 10 s; the id is returned even on timeout, and the
		// later assertions then fail.
		for (int i = 0; i < 100 && !listed("completed", id); i++) {
			Thread.sleep(100);
		}
		return id;
	}

	private static boolean listed(String section, long id) throws Exception {
		// The whole section is fetched and scanned for the id, so the cost grows with the number
		// of jobs in it.
		JSONArray jobs = get("/v2/transformations/jobs/" + section).expect(200).array();
		for (int i = 0; i < jobs.length(); i++) {
			if (jobs.getJSONObject(i).getLong("id") == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	void submittedJobIsListedWithRequestResultAndLog() throws Exception {
		long id = submit("2");
		// The path has no version, so the same string serves each of the job's sub-resources with
		// /v2 in front.
		String job = "/transformations/jobs/id/" + id;
		assertEquals("SUCCESS", get("/v2" + job).expect(200).json().getString("status"));
		// The request is echoed with the parameter as it was submitted.
		assertEquals("2", get("/v2" + job + "/request").json().getJSONArray("publishedParameters").getJSONObject(0).getString("value"));
		assertEquals(2, get("/v2" + job + "/result").json().getInt("numFeaturesOutput"));
		// The log is fetched with basic credentials and a text/plain Accept, and the body names
		// the job.
		Answer log = send(basic("admin", "admin"), "GET", "/v2" + job + "/log", "text/plain", null, null).expect(200);
		assertTrue(log.body.contains("Job " + id), log.body);

		// Once the job is deleted from completed, its id answers 404. finished is not a section
		// and answers 404, while running and queued answer 200.
		call("DELETE", "/v2/transformations/jobs/completed/" + id, null, null).expect(204);
		get("/v2" + job).expect(404);
		get("/v2/transformations/jobs/finished").expect(404);
		get("/v2/transformations/jobs/running").expect(200);
		get("/v2/transformations/jobs/queued").expect(200);
	}

	@Test
	void transactAnswersTheResultInXml() throws Exception {
		// Both the Content-Type and the Accept are XML, so the answer is a result document, not
		// JSON.
		Answer a = send(basic("admin", "admin"), "POST", "/v2/transformations/commands/transact" + kRun, kXml,
				kXml, "<request><publishedParameters><parameter><name>MAX_LANES</name><value>9</value></parameter></publishedParameters></request>"
						.getBytes(StandardCharsets.UTF_8));
		a.expect(200);
		assertTrue(a.body.startsWith("<result>") && a.body.contains("<status>SUCCESS</status>"), a.body);

		// without its source data the job fails: 422 with the result
		String items = "/repositories/" + kV2Repository + "/items";
		// The same workspace bytes are uploaded under another name. A 409 means it is already
		// there from an earlier run; any other status is followed by a check that it exists.
		if (upload("POST", "/v2" + items, "nodata.fmw", bytes(resource("/v2/" + kV2Workspace))).status != 409) {
			get("/v2" + items + "/nodata.fmw").expect(200);
		}
		assertEquals("FME_FAILURE", json("POST", "/v2/transformations/commands/transact/" + kV2Repository + "/nodata.fmw", "{}")
				.expect(422).json().getString("status"));
		// An unknown workspace answers 404, and a truncated JSON body answers 400.
		json("POST", "/v2/transformations/commands/submit/" + kV2Repository + "/none.fmw", "{}").expect(404);
		json("POST", "/v2/transformations/commands/transact" + kRun, "{\"publishedParameters\":").expect(400);
	}

	@Test
	void transactdataReadsTheBodyOrTheGetUrl() throws Exception {
		String query = "/v2/transformations/commands/transactdata" + kRun + "?MAX_LANES=2";
		// The CSV body is the data source, and MAX_LANES=2 keeps 2 of the 3 rows.
		assertEquals(2, call("POST", query, "text/csv", kCsv).expect(200).json().getInt("numFeaturesOutput"));

		// Port 0 lets the system pick a free port; the server answers kCsv on one path.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/roads.csv", exchange -> {
			byte[] body = kCsv.getBytes(StandardCharsets.UTF_8);
			// The exact length is sent before the body, and try-with-resources closes the stream
			// to end the exchange.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort();
			// Only the MAX_LANES value holds "=2", so the replace raises it to 9. The body is
			// empty, so all 3 rows come from the URL.
			assertEquals(3, call("POST", query.replace("=2", "=9") + "&opt_geturl=" + url + "/roads.csv", "text/csv", "")
					.expect(200).json().getInt("numFeaturesOutput"));
			// A URL the local server lacks answers 409, with the remote 404 carried as status in
			// the JSON.
			JSONObject failed = call("POST", query + "&opt_geturl=" + url + "/none.csv", "text/csv", "").expect(409).json();
			assertEquals(404, failed.getInt("status"));
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}
		// A URL that does not parse answers 422.
		call("POST", query + "&opt_geturl=ht%20tp://x", "text/csv", "").expect(422);

		// an ftps URL is fetched over TLS: the first byte the server sees is a TLS handshake record (0x16)
		assertEquals(0x16, firstByteSent(port -> call("POST", query + "&opt_geturl=ftps://localhost:" + port + "/x.txt", "text/csv", "")));
	}

	@Test
	void commandRemoveTakesIdsOrARange() throws Exception {
		// The range b to c needs c not to be below b, which holds when ids grow as jobs are
		// submitted.
		long a = submit("1"), b = submit("1"), c = submit("1");
		form("POST", "/v2/transformations/commands/remove/completed", "id=" + a).expect(204);
		form("POST", "/v2/transformations/commands/remove/completed", "idmin=" + b + "&idmax=" + c).expect(204);
		assertTrue(!listed("completed", a) && !listed("completed", b) && !listed("completed", c));
		// idmin above idmax answers 422, and the answer names both parameters.
		JSONObject bad = form("POST", "/v2/transformations/commands/remove/completed", "idmin=5&idmax=2").expect(422).json();
		assertEquals(2, bad.getJSONArray("parameters").length());
	}

	@Test
	void enginesAreListed() throws Exception {
		JSONArray engines = get("/v2/transformations/engines").expect(200).array();
		// At least one engine must exist, and the first must carry an instanceName.
		assertTrue(engines.length() > 0 && engines.getJSONObject(0).has("instanceName"), engines.toString());
	}
}
