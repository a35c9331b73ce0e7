/*
 * Drives the streaming service end to end over HTTP. One container serves the module's web
 * application at /fmedatastreaming for the whole class, and each test asks for a workspace through
 * send. send adds the admin basic credentials and, only when a body is given, a text/csv content
 * type. The tests check status, content type, Content-Disposition and body text for a single
 * inline output, zipped multiple outputs, all four methods, an empty result, and how query
 * parameters and BBOX reach the job.
 */
package COM.elrolix.webservices.streamdownload;

import static COM.elrolix.webservices.genericdownload.ServiceFixture.kBasicAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.elrolix.webservices.genericdownload.ServiceFixture;
import COM.elrolix.webservices.genericdownload.ServiceFixture.Answer;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The data streaming service (/fmedatastreaming) as the program's start deploys it. */
class StreamDownloadServletTest {
	private static final String kRoads = "/DownloadSamples/roads.fmw";
	private static ServiceFixture fixture_;

	@BeforeAll
	static void start() throws Exception {
		fixture_ = ServiceFixture.start("042_streamdownload", "/fmedatastreaming");
	}

	@AfterAll
	static void stop() throws Exception {
		fixture_.stop();
	}

	/**
	 * The query is appended right after the workspace path, so callers pass it with its leading
	 * question mark, or an empty string for none.
	 */
	private static Answer send(String method, String query, byte[] body) throws Exception {
		return ServiceFixture.send(method, fixture_.url(kRoads + query), body, body == null ? null : "text/csv",
				"Authorization", kBasicAdmin);
	}

	@Test
	void getStreamsTheOutputBack() throws Exception {
		// the workspace's fmedatastreaming_FMEUSERPROPDATA names the writer: its CSV
		Answer answer = send("GET", "?MAX_LANES=4", null);
		assertEquals(200, answer.status);
		assertEquals("text/csv", answer.contentType());
		assertEquals("inline; filename=\"roads.csv\"", answer.header("Content-Disposition"));
		// MAX_LANES=4 keeps Harbour Road and drops Ridge Highway, while MAX_LANES=9 in the later
		// tests keeps both, so the value reaches the workspace as its parameter.
		assertTrue(answer.text().contains("Harbour Road") && !answer.text().contains("Ridge Highway"), answer.text());
	}

	@Test
	void severalOutputsAreZipped() throws Exception {
		// Two writers named in opt_writer give two outputs. They are answered as one zip
		// attachment whose entries are named by each writer's file, where a single output comes
		// back inline.
		Answer answer = send("GET", "?opt_writer=CSV_OUT,KML_OUT", null);
		assertEquals(200, answer.status);
		assertEquals("application/zip", answer.contentType());
		assertTrue(answer.header("Content-Disposition").startsWith("attachment"));
		Map<String, String> entries = answer.unzip();
		assertTrue(entries.get("roads.csv").contains("Main Street"));
		assertTrue(entries.get("roads.kml").contains("Main Street"));
	}

	@Test
	void putPostAndDeleteRunTheWorkspaceToo() throws Exception {
		assertTrue(send("PUT", "", null).text().contains("PUT"));
		assertTrue(send("DELETE", "", null).text().contains("DELETE"));
		// a request body is the source the workspace names as its HTTP dataset
		Answer posted = send("POST", "", "name,lanes\nPosted Lane,1\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, posted.status);
		assertTrue(posted.text().contains("Posted Lane") && posted.text().contains("POST"), posted.text());
	}

	@Test
	void aJobWithoutFeaturesAnswersNoContent() throws Exception {
		Answer answer = ServiceFixture.send("GET", fixture_.url("/DownloadSamples/counts.fmw"), null, null,
				"Authorization", kBasicAdmin);
		assertEquals(204, answer.status);
		assertEquals(0, answer.body.length);
	}

	@Test
	void declaredParametersAreTheWorkspacesAndFmeParametersItsDirectives() throws Exception {
		// UNDECLARED is not a parameter of the workspace, so its value never shows in the output.
		// The fme_ prefix turns fme_CSV_OUT_DATASET into the writer's dataset directive, which
		// renames the streamed file.
		Answer answer = send("GET", "?MAX_LANES=9&UNDECLARED=leaked&fme_CSV_OUT_DATASET=renamed.csv", null);
		assertEquals("inline; filename=\"renamed.csv\"", answer.header("Content-Disposition"));
		assertTrue(answer.text().contains("Ridge Highway"), answer.text());
		assertFalse(answer.text().contains("leaked"), answer.text());
	}

	@Test
	void aBboxFiltersOnlyKmlOutput() throws Exception {
		String bbox = "BBOX=-123.2,49.25,-123.0,49.3";
		// the request the KML network link makes: opt_writer names the KML, not the streaming writer (CSV)
		Answer kml = send("GET", "?MAX_LANES=9&opt_writer=KML_OUT&" + bbox, null);
		assertEquals("application/vnd.google-earth.kml+xml", kml.contentType());
		assertTrue(kml.text().contains("Harbour Road") && !kml.text().contains("Ridge Highway"), kml.text());
		// Without opt_writer the same BBOX leaves the CSV unfiltered, so both roads appear.
		String csv = send("GET", "?MAX_LANES=9&" + bbox, null).text();
		assertTrue(csv.contains("Main Street") && csv.contains("Ridge Highway"), csv);
	}
}
