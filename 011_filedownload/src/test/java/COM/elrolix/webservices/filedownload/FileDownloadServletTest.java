/*
 * Integration tests that start the data download service through ServiceFixture once for the class
 * and call it over HTTP. They cover the sync, async and schedule service modes, the response
 * formats and their fallback, the three ways to sign in, and the failure answers for bad paths,
 * modes and results. All tests share one running service and the roads.fmw workspace of the
 * DownloadSamples repository.
 */
package COM.elrolix.webservices.filedownload;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data download service (/fmedatadownload) as the program's start deploys it. */
class FileDownloadServletTest {
	/**
	 * The workspace that most tests run; queries are appended to it.
	 */
	private static final String kRoads = "/DownloadSamples/roads.fmw";
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("011_filedownload", "/fmedatadownload");
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	private static JSONObject status(JSONObject doc) {
		return doc.getJSONObject("statusInfo");
	}

	@Test
	void syncDownloadAnswersAUrlThatTheResultsServletServes() throws Exception {
		// Sync mode applies when no opt_servicemode is given. MAX_LANES=2 is a published parameter
		// that decides which roads are written.
		JSONObject doc = fixture_.get(kRoads + "?opt_responseformat=json&MAX_LANES=2", "Authorization", kBasicAdmin).json();
		assertEquals("sync", status(doc).getString("mode"));
		assertEquals("success", status(doc).getString("status"));
		// The result URL is fetched without credentials and still answers 200 with a zip
		// attachment.
		Answer zip = ServiceFixture.send("GET", doc.getString("url"), null, null);
		assertEquals(200, zip.status);
		assertEquals("application/zip", zip.contentType());
		assertTrue(zip.header("Content-Disposition").startsWith("attachment"));
		// unzip maps each entry name to its text. With MAX_LANES=2 the CSV holds Main Street but
		// not Harbour Road, and a KML entry is written too.
		Map<String, String> entries = zip.unzip();
		assertTrue(entries.get("roads.csv").contains("Main Street"));
		assertFalse(entries.get("roads.csv").contains("Harbour Road"));
		assertTrue(entries.containsKey("roads.kml"));
	}

	@Test
	void asyncDownloadAnswersTheJobIdAndTheRequesterEmail() throws Exception {
		// Async mode answers with the job's ID and echoes the requester's email, but gives no
		// result URL.
		JSONObject doc = fixture_.get(kRoads + "?opt_responseformat=json&opt_servicemode=async"
				+ "&opt_requesteremail=someone@example.com", "Authorization", kBasicAdmin).json();
		assertEquals("success", status(doc).getString("status"));
		assertEquals("someone@example.com", doc.getString("email"));
		assertTrue(doc.getLong("jobID") > 0);
		// optString with a null default returns null only when the url key is absent.
		assertNull(doc.optString("url", null));
	}

	@Test
	void scheduleModeCreatesAScheduledTask() throws Exception {
		// A random name, so each run creates a new task and taskExists can't pass on a task left
		// from an earlier run.
		String name = "roads-" + UUID.randomUUID();
		JSONObject doc = fixture_.get(kRoads + "?opt_responseformat=json&opt_servicemode=schedule&category=DownloadTests"
				+ "&name=" + name + "&repeatInterval=1&intervalUnit=DAY", "Authorization", kBasicAdmin).json();
		assertEquals("success", status(doc).getString("status"));
		// The task is looked up in its category through the admin connection, not through the
		// download service.
		assertTrue(ServiceFixture.admin().getScheduleManager().taskExists("DownloadTests", name));
		// a schedule without its name is a bad request
		Answer answer = fixture_.get(kRoads + "?opt_responseformat=json&opt_servicemode=schedule&category=DownloadTests",
				"Authorization", kBasicAdmin);
		// Leaving out name gives 400 with a fixed message in the JSON status.
		assertEquals(400, answer.status);
		assertEquals("The schedule parameter name is missing.", status(answer.json()).getString("message"));
	}

	@Test
	void responseFormatIsTheRequestedOneElseTheSettingsDefault() throws Exception {
		// xml gives an XML body with a status element; RAW is accepted too and answers 200.
		Answer xml = fixture_.get(kRoads + "?opt_responseformat=xml", "Authorization", kBasicAdmin);
		assertTrue(xml.contentType().startsWith("application/xml"), xml.contentType());
		assertTrue(xml.text().contains("<status>success</status>"), xml.text());
		Answer raw = fixture_.get(kRoads + "?opt_responseformat=RAW", "Authorization", kBasicAdmin);
		assertEquals(200, raw.status);
		assertTrue(raw.text().contains("success"), raw.text());
		// no format, or one the service does not know: the settings' default, html
		for (String query : new String[] { "", "?opt_responseformat=pdf" }) {
			// Both the empty query and the unknown format pdf answer html, whose body links to a
			// result under /fmedatadownload/data/.
			Answer html = fixture_.get(kRoads + query, "Authorization", kBasicAdmin);
			assertTrue(html.contentType().startsWith("text/html"), html.contentType());
			assertTrue(html.text().contains("/fmedatadownload/data/"), html.text());
		}
	}

	@Test
	void signInIsByTokenParameterTokenHeaderOrBasicAuthentication() throws Exception {
		// A token from the fixture signs in either as a query parameter or in an fmetoken
		// Authorization header; basic authentication works too.
		String token = ServiceFixture.token();
		String json = kRoads + "?opt_responseformat=json";
		assertEquals(200, fixture_.get(json + "&token=" + token).status);
		assertEquals(200, fixture_.get(json, "Authorization", "fmetoken token=" + token).status);
		assertEquals(200, fixture_.get(json, "Authorization", kBasicAdmin).status);
		// no credentials: a basic authentication challenge
		Answer none = fixture_.get(json);
		// Without credentials the answer is 401 with a Basic challenge in WWW-Authenticate.
		assertEquals(401, none.status);
		assertTrue(none.header("WWW-Authenticate").startsWith("Basic"));
		// a token that is not valid: a failure, no challenge
		Answer wrong = fixture_.get(json + "&token=not-a-token");
		assertEquals(401, wrong.status);
		assertNull(wrong.header("WWW-Authenticate"));
		assertEquals("failure", status(wrong.json()).getString("status"));
		// Basic credentials that the server rejects also give 401.
		Answer wrongPassword = fixture_.get(json, "Authorization", "Basic YWRtaW46d3Jvbmc=");
		assertEquals(401, wrongPassword.status);
	}

	@Test
	void requestsForNoWorkspaceOrABadModeAnswerTheirFailure() throws Exception {
		// Each case pairs a path with its expected status as text, parsed below. An unknown
		// service mode gives 500; the others give 404.
		String[][] cases = { { "/DownloadSamples/nosuch.fmw", "404" }, { "/NoSuchRepository/roads.fmw", "404" },
				{ "/DownloadSamples", "404" }, { kRoads + "?opt_servicemode=later", "500" } };
		for (String[] c : cases) {
			// Appends the format with & when the path already has a query, else with ?, so
			// kRoads?opt_servicemode=later becomes ...later&opt_responseformat=json.
			String path = c[0] + (c[0].contains("?") ? "&" : "?") + "opt_responseformat=json";
			Answer answer = fixture_.get(path, "Authorization", kBasicAdmin);
			assertEquals(Integer.parseInt(c[1]), answer.status, c[0]);
			assertEquals("failure", status(answer.json()).getString("status"), c[0]);
			assertNotNull(status(answer.json()).getString("message"), c[0]);
		}
		// A path naming only a repository gets this exact message.
		assertEquals("The request path must name a repository and a workspace: /<repository>/<workspace>.",
				status(fixture_.get("/DownloadSamples?opt_responseformat=json", "Authorization", kBasicAdmin).json())
						.getString("message"));
	}

	@Test
	void aResultThatIsGoneAnswersNotFound() throws Exception {
		// A result path for a job ID with no result answers 404 as an HTML page, with no
		// credentials sent.
		Answer answer = fixture_.get("/data/999999999/gone.zip");
		assertEquals(404, answer.status);
		assertTrue(answer.contentType().startsWith("text/html"), answer.contentType());
	}
}
