/*
 * Exercises the legacy servlets' administration endpoints end to end against the shared
 * application, as the administrator. The legacy workspace is published once before all tests. The
 * job and log tests each submit their own asynchronous job through runAsync and work with its ID.
 * The tests share server state, so names such as legsvc and LegRestored are deleted at the start
 * or end of the tests that create them.
 */
package COM.elrolix.webservices.fmerest.legacy;

import static COM.elrolix.webservices.fmerest.FmeRest.bytes;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.doc;
import static COM.elrolix.webservices.fmerest.FmeRest.expect;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.kAsAdmin;
import static COM.elrolix.webservices.fmerest.FmeRest.kLegacyItem;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.publishLegacy;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/**
 * RestServlet's root listing, /services, /jobs and /engines (also /tm/...), /logs and
 * /configuration/migration, in JSON, XML and HTML.
 */
public class AdministrationTest {

	@BeforeAll
	static void publish() throws Exception {
		// Runs once per JVM, so running this class after another that already published does
		// nothing here.
		publishLegacy();
	}

	/** A job of the test workspace, submitted and then waited for. */
	private static long runAsync() throws Exception {
		// opt_servicemode=async makes run answer at once with the job ID; the TAG value later
		// shows up in the job's log.
		long id = Long.parseLong(doc(expect(200, get(kLegacyItem + "/run.json?TAG=a&opt_servicemode=async"))).getString("jobID"));
		// Polls up to 50 times, 100 ms apart, so for about 5 seconds. The ID is returned even if
		// the job has not reached SUCCESS by then.
		for (int i = 0; i < 50 && !get("/jobs/" + id + ".json").body.contains("\"jobStatus\":\"SUCCESS\""); i++) {
			Thread.sleep(100);
		}
		return id;
	}

	@Test
	void rootListsTheCollectionsInEachFormat() throws Exception {
		JSONObject root = doc(expect(200, get("/")));
		assertEquals("/fmerest/repositories", root.getJSONObject("repositories").getString("uri"));
		// the extension chooses the format over the settings' DEFAULT_RESPONSE_FORMAT (json)
		Answer xml = expect(200, get("/.xml"));
		assertTrue(xml.body.contains("<jobs><name>jobs</name><uri>/fmerest/jobs</uri></jobs>"), xml.body);
		Answer html = expect(200, get("/repositories.html"));
		assertTrue(html.type.startsWith("text/html"), html.type);
		assertTrue(html.body.contains("<title>FME REST Service</title>") && html.body.contains("LegacyTests"), html.body);
		// The unknown repository name is HTML-escaped in the error page.
		html = expect(404, get("/repositories/LegNone.html"));
		assertTrue(html.body.contains("The repository &quot;LegNone&quot; does not exist"), html.body);
		// A POST to the root and an unknown path under /notifier are both refused with 400.
		expect(400, call("POST", "/.json", null, null));
		expect(400, get("/notifier/other.json"));
	}

	@Test
	void servicesAreCreatedChangedAndRemoved() throws Exception {
		// Clears a service left by an earlier run; the status of this call is not checked.
		call("DELETE", "/services/legsvc.json", null, null);
		expect(200, form("POST", "/services.json", "service=legsvc&description=d&displayname=Leg&urlpattern=http://localhost/leg&isenabled=true&isregallowed=true"));
		JSONObject service = doc(expect(200, get("/services/legsvc.json"))).getJSONObject("service");
		assertEquals("true", service.getString("isWorkspaceRegistrationAllowed"));
		assertEquals("http://localhost/leg", service.getString("urlPattern"));
		// The PUT sends only description and displayname, and isEnabled then reads false: flags
		// left out are reset, not kept.
		expect(200, call("PUT", "/services/legsvc.json?description=changed&displayname=Leg", null, null));
		service = doc(get("/services/legsvc.json")).getJSONObject("service");
		assertEquals("changed", service.getString("description"));
		assertEquals("false", service.getString("isEnabled"));
		assertTrue(get("/services.json").body.contains("\"name\":\"legsvc\""));

		expect(200, form("POST", "/services/legsvc/properties.json", "category=c1&name=n1&value=v1"));
		assertTrue(get("/services/legsvc/properties.json").body.contains("{\"name\":\"n1\",\"category\":\"c1\",\"value\":\"v1\"}"));
		expect(200, call("DELETE", "/services/legsvc/properties.json?category=c1&name=n1", null, null));
		// Adding a property without a value is refused.
		expect(400, form("POST", "/services/legsvc/properties.json", "category=c1&name=n1"));
		// The published legacy item shows up in the job submitter service's registration.
		assertTrue(get("/services/fmejobsubmitter/registration.json").body.contains("\"uri\":\"/fmerest/repositories/LegacyTests/bridges\""));
		expect(400, get("/services/legsvc/other.json"));
		expect(200, call("DELETE", "/services/legsvc.json", null, null));
		expect(404, get("/services/legsvc.json"));
		expect(400, form("POST", "/services.json", "description=no+name"));
	}

	@Test
	void jobsAndEnginesAreListedAndPurged() throws Exception {
		long id = runAsync();
		JSONObject job = doc(expect(200, get("/jobs/" + id + ".json"))).getJSONObject("job");
		assertEquals("LegacyTests/bridges/bridges.fmw", job.getJSONObject("transformationRequest").getString("workspacePath"));
		JSONObject result = doc(expect(200, get("/tm/jobs/" + id + "/result.json"))).getJSONObject("fmeTransformationResult");
		assertEquals("SUCCESS", result.getString("jobStatus"));
		assertTrue(get("/jobs/completed.json").body.contains("\"ID\":" + id));
		assertTrue(get("/tm/jobs.json").body.contains("\"uri\":\"/fmerest/jobs/queued\""));
		assertTrue(expect(200, get("/tm/engines.xml")).body.contains("<engines><engine>"));
		// Cancelling every running job answers 200 even when no job is running.
		expect(200, call("POST", "/jobs/running/cancel.json", null, null));
		// A range of one ID, written id-id, purges just that job, which then answers 404.
		expect(200, call("DELETE", "/jobs/completed.json?range=" + id + "-" + id, null, null));
		expect(404, get("/jobs/" + id + ".json"));
		expect(400, get("/jobs/first.json"));
		// A range combined with maxage, a range without a dash, and DELETE on running jobs are all
		// refused.
		expect(400, call("DELETE", "/jobs/completed.json?range=1-2&maxage=3", null, null));
		expect(400, call("DELETE", "/jobs/completed.json?range=1", null, null));
		expect(400, call("DELETE", "/jobs/running.json", null, null));
	}

	@Test
	void completedJobsArePurgedUpToTheLargestId() throws Exception {
		// The top of the range is Integer.MAX_VALUE, so the purge must handle the largest int ID.
		expect(200, call("DELETE", "/jobs/completed.json?range=2147483646-2147483647", null, null));
	}

	@Test
	void logsAreListedViewedAndDownloaded() throws Exception {
		long id = runAsync();
		assertTrue(expect(200, get("/logs.json")).body.contains("\"uri\":\"/fmerest/logs/" + id + "\""));
		JSONObject log = doc(expect(200, get("/logs/" + id + ".json"))).getJSONObject("log");
		assertEquals("job_" + id + ".log", log.getString("name"));
		Answer view = expect(200, get("/logs/" + id + "/view"));
		assertTrue(view.type.startsWith("text/plain") && view.body.contains("Parameter TAG = a"), view.body);
		// The size reported for the log equals the number of characters in the viewed text.
		assertEquals(view.body.length(), log.getLong("size"));
		// Download returns the same text as view.
		assertEquals(view.body, expect(200, get("/logs/" + id + "/download")).body);
		expect(404, get("/logs/99999999.json"));
		// An unknown log action, deleting a single log, and a non-numeric maxage are all refused.
		expect(400, get("/logs/" + id + "/print"));
		expect(400, call("DELETE", "/logs/" + id + ".json", null, null));
		expect(400, call("DELETE", "/logs.json?maxage=old", null, null));
	}

	@Test
	void configurationIsExportedAndImported() throws Exception {
		assertTrue(expect(200, get("/configuration/migration/properties.json")).body.contains("{\"name\":\"repository\",\"value\":\"true\"}"));
		JSONObject filter = doc(expect(200, get("/configuration/migration/filter.json"))).getJSONObject("filter");
		assertTrue(filter.getJSONArray("filter").toString().contains("{\"name\":\"repository\"}"), filter.toString());

		expect(200, form("POST", "/repositories.json", "repository=LegRestored&description=r"));
		// A null accept type leaves the client's default, so the package is not requested as JSON.
		Answer export = send(kAsAdmin, "GET", "/configuration/migration/export", null, null, null);
		assertEquals(200, export.status);
		assertEquals("attachment; filename=\"ServerConfigPackage.fsconfig\"", export.header("Content-Disposition"));
		expect(200, call("DELETE", "/repositories/LegRestored.json", null, null));
		// An import in UPDATE mode restores the repository that was deleted after the export.
		expect(200, send(kAsAdmin, "PUT", "/configuration/migration/import.json?import_mode=UPDATE", null, kOctets, export.bytes));
		expect(200, get("/repositories/LegRestored.json"));
		expect(200, call("DELETE", "/repositories/LegRestored.json", null, null));

		// The same package is refused with 400 when the request carries this User-Agent header.
		assertEquals(400, send(kAsAdmin, "PUT", "/configuration/migration/import.json", null, kOctets, export.bytes, "User-Agent", "FME/2013.1").status);
		// A body that is not a package answers 422.
		expect(422, call("PUT", "/configuration/migration/import.json", kOctets, "not a package"));
		expect(400, get("/configuration/migration/import.json"));
		expect(400, get("/configuration/migration/exportfile.json"));
	}

	@Test
	void configurationExportTakesAFilter() throws Exception {
		// The filter nests repository under root and is posted as XML.
		Answer export = send(kAsAdmin, "POST", "/configuration/migration/export", null, "application/xml",
				bytes("<request><filter><name>root</name><filter><name>repository</name></filter></filter></request>"));
		assertEquals(200, export.status, export.body);
		// the package records only the filter's parts
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export.bytes))) {
			// Only the records.json entry is checked; the other entries are skipped.
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				if (e.getName().equals("records.json")) {
					assertEquals("[repository]", new JSONObject(IOUtils.toString(zip, "UTF-8")).keySet().toString());
				}
			}
		}
	}
}
