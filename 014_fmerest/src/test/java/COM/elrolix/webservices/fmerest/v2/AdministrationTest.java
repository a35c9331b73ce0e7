/*
 * Drives the /v2 administration services of the shared /fmerest application through the FmeRest
 * helpers, mostly as the administrator. The application lives for the whole JVM, so each test
 * first deletes, unchecked, whatever it is about to create, letting reruns start clean. Most tests
 * then follow one pattern: create, expect 409 on a duplicate, read back, change, delete, and
 * expect 404 afterwards. The schedule test needs publishV2 to have run, and the configuration
 * tests put the web URL back and poll data/temp for asynchronous jobs.
 */
package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.FmeRest.base;
import static COM.elrolix.webservices.fmerest.FmeRest.basic;
import static COM.elrolix.webservices.fmerest.FmeRest.call;
import static COM.elrolix.webservices.fmerest.FmeRest.form;
import static COM.elrolix.webservices.fmerest.FmeRest.get;
import static COM.elrolix.webservices.fmerest.FmeRest.json;
import static COM.elrolix.webservices.fmerest.FmeRest.kForm;
import static COM.elrolix.webservices.fmerest.FmeRest.kJson;
import static COM.elrolix.webservices.fmerest.FmeRest.kOctets;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Repository;
import static COM.elrolix.webservices.fmerest.FmeRest.kV2Workspace;
import static COM.elrolix.webservices.fmerest.FmeRest.publishV2;
import static COM.elrolix.webservices.fmerest.FmeRest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest.Answer;

/** /v2 services, schedules, cleanup, configuration, migration and deployments. */
public class AdministrationTest {

	@Test
	void servicesAreCreatedChangedAndRemoved() throws Exception {
		String svc = "/v2/services/v2svc";
		// Unchecked: a leftover service from an earlier run is removed (204), and a missing one
		// (404) is fine too.
		call("DELETE", svc, null, null);
		form("POST", "/v2/services", "name=v2svc&displayName=V2&description=d&url=http://localhost/v2").expect(201);
		// A second POST with an existing name is a conflict even though its other fields differ.
		form("POST", "/v2/services", "name=v2svc&displayName=V2&url=u").expect(409);
		assertTrue(get("/v2/services").expect(200).body.contains("\"v2svc\""));
		// PUT on the service itself replaces its fields and answers the service as JSON, so
		// enabled=false reads back false.
		assertFalse(form("PUT", svc, "displayName=V2b&url=u&enabled=false").expect(200).json().getBoolean("enabled"));
		// A single-property PUT takes its new value in a field named value; "yes" is answered as
		// the string "true".
		assertEquals("true", form("PUT", svc + "/enabled", "value=yes").expect(200).json().getString("value"));
		assertEquals("V2c", form("PUT", svc + "/displayName", "value=V2c").expect(200).json().getString("value"));
		assertEquals("V2c", get(svc).expect(200).json().getString("displayName"));
		// An unknown property name is a bad request rather than a new property.
		form("PUT", svc + "/colour", "value=x").expect(400);
		get(svc + "/properties").expect(200);
		call("DELETE", svc, null, null).expect(204);
		// Once deleted, the service gives 404 to both DELETE and PUT, so PUT does not create it.
		call("DELETE", svc, null, null).expect(404);
		form("PUT", svc, "displayName=x").expect(404);
	}

	@Test
	void tasksAreScheduledChangedAndRemoved() throws Exception {
		// The task names kV2Repository and kV2Workspace, which must be published before the
		// schedule is posted.
		publishV2();
		String task = "/schedules/v2cat/v2task";
		call("DELETE", "/v2" + task, null, null);
		// Disabled so the hourly cron never fires during the test; later variants come from string
		// replace on this text, so each replaced fragment must match it exactly.
		String body = "{\"name\":\"v2task\",\"category\":\"v2cat\",\"begin\":\"2030-01-01T00:00:00\",\"recurrence\":\"cron\","
				+ "\"cron\":\"0 0 * * * ?\",\"repository\":\"" + kV2Repository + "\",\"workspace\":\"" + kV2Workspace
				+ "\",\"request\":{\"publishedParameters\":[{\"name\":\"MAX_LANES\",\"value\":\"3\"}]},\"enabled\":false}";
		// the task's repository, workspace and request are read at the default detail as well
		JSONObject made = json("POST", "/v2/schedules", body).expect(201).json();
		// The created task is answered without an "original" key.
		assertFalse(made.has("original"), made.toString());
		json("POST", "/v2/schedules", body).expect(409);
		// Renamed to v2cron so the bad pattern, not a duplicate name, causes the 422; the first
		// problem's reason is "pattern".
		assertEquals("pattern", json("POST", "/v2/schedules", body.replace("v2task", "v2cron").replace("0 0 * * * ?", "not cron"))
				.expect(422).json().getJSONArray("problems").getJSONObject(0).getString("reason"));
		// The same name at its own path replaces the task, here moving the cron to every 15
		// minutes.
		json("PUT", "/v2" + task, body.replace("0 0 * * * ?", "0 */15 * * * ?")).expect(200);
		// At detail=high the request keeps the MAX_LANES value 3 from the posted body.
		JSONObject detail = get("/v2" + task + "?detail=high").expect(200).json();
		assertEquals("3", detail.getJSONObject("request").getJSONArray("publishedParameters").getJSONObject(0).getString("value"));
		// Still disabled, so the enabled=false filter lists it.
		assertTrue(get("/v2/schedules?enabled=false").body.contains("\"v2task\""));
		// a body naming another task is refused at this task's path, and the other task is kept
		String other = "/v2/schedules/v2cat/v2other";
		call("DELETE", other, null, null);
		json("POST", "/v2/schedules", body.replace("v2task", "v2other")).expect(201);
		// A body naming v2other, with a five-minute cron, is refused at v2task's path; the next
		// line proves v2other kept its hourly cron.
		json("PUT", "/v2" + task, body.replace("v2task", "v2other").replace("0 0 * * * ?", "0 */5 * * * ?")).expect(422);
		assertEquals("0 0 * * * ?", get(other).expect(200).json().getString("cron"));
		call("DELETE", other, null, null).expect(204);

		// Swaps the cron recurrence for an interval of 2 hours; the unit comes back in upper case
		// as HOUR.
		assertEquals("HOUR", json("PUT", "/v2" + task, body.replace("\"cron\",\"cron\":\"0 0 * * * ?\"", "\"interval\",\"interval\":2,\"unit\":\"hour\""))
				.expect(200).json().getString("unit"));
		assertTrue(form("PUT", "/v2" + task + "/enabled", "value=true").expect(200).json().getBoolean("value"));
		// A form without a value field is refused with 422.
		form("PUT", "/v2" + task + "/enabled", "").expect(422);
		call("DELETE", "/v2" + task, null, null).expect(204);
		call("DELETE", "/v2" + task, null, null).expect(404);
		get("/v2" + task).expect(404);
	}

	@Test
	void cleanupTasksAreCreatedChangedAndRemoved() throws Exception {
		// The built-in delete_expired_tokens task lives in category System and has type token.
		assertTrue(get("/v2/cleanup/tasks").expect(200).body.contains("delete_expired_tokens"));
		assertEquals("token", get("/v2/cleanup/tasks/details/System/delete_expired_tokens?detail=high").expect(200).json()
				.getString("type"));
		// Tasks are created under /cleanup/tasks/jobs/ or files/ but addressed under
		// details/category/name.
		String jobs = "/cleanup/tasks/details/v2/jobs", files = "/cleanup/tasks/details/v2/files";
		call("DELETE", "/v2" + jobs, null, null);
		call("DELETE", "/v2" + files, null, null);
		// each created task's Location answers the task
		String made = form("POST", "/v2/cleanup/tasks/jobs/", "mode=delete&category=v2&name=jobs&age=3600").expect(201).header("Location");
		// The Location is an absolute URL, so base() is cut off to get the path that get()
		// expects.
		assertEquals("jobs", get(made.substring(base().length())).expect(200).json().getString("name"));
		form("POST", "/v2/cleanup/tasks/jobs/", "mode=delete&category=v2&name=jobs&age=3600").expect(409);
		// Without mode the task is refused with 422.
		form("POST", "/v2/cleanup/tasks/jobs/", "category=v2&name=x&age=1").expect(422);
		made = form("POST", "/v2/cleanup/tasks/files/", "mode=delete&category=v2&name=files&age=60&source=$(FME_SHAREDRESOURCE_TEMP)/v2&filter=*.txt")
				.expect(201).header("Location");
		assertEquals("files", get(made.substring(base().length())).expect(200).json().getString("name"));
		// A source climbing out with ../ is refused with 422.
		form("POST", "/v2/cleanup/tasks/files/", "mode=delete&category=v2&name=bad&age=60&source=../etc").expect(422);
		assertTrue(get("/v2/cleanup/tasks/files").body.contains("\"files\"") && get("/v2/cleanup/tasks/jobs").body.contains("\"jobs\""));

		// The PUT replaces the files task; its age goes from 60 to 120, as read back below.
		form("PUT", "/v2" + files, "mode=delete&description=older&age=120&source=$(FME_SHAREDRESOURCE_TEMP)/v2b").expect(200);
		assertEquals(120, get("/v2" + files + "?detail=high").json().getInt("age"));
		assertFalse(form("PUT", "/v2" + jobs + "/enabled", "value=false").expect(200).json().getBoolean("value"));
		call("DELETE", "/v2" + jobs, null, null).expect(204);
		call("DELETE", "/v2" + files, null, null).expect(204);
		get("/v2" + files).expect(404);
	}

	@Test
	void cleanupTaskWithoutAgeIsRefused() throws Exception {
		form("POST", "/v2/cleanup/tasks/jobs/", "mode=delete&category=v2&name=noage").expect(422);
		get("/v2/cleanup/tasks/details/v2/noage").expect(404);
	}

	@Test
	void baseUrlIsChanged() throws Exception {
		// The current web URL is saved through v3 so the finally block can put it back.
		String was = new JSONObject(get("/v3/configuration/properties/FME_SERVER_WEB_URL").body).getString("value");
		try {
			// A host with a port is accepted (204), one with a path answers 501, and text that is
			// not a URL gets 422.
			form("PUT", "/v2/configuration/baseurl", "value=http://v2.example:8081").expect(204);
			assertTrue(get("/v3/configuration/properties/FME_SERVER_WEB_URL").body.contains("http://v2.example:8081"));
			form("PUT", "/v2/configuration/baseurl", "value=http://v2.example/path").expect(501);
			form("PUT", "/v2/configuration/baseurl", "value=no url").expect(422);
		} finally {
			// Runs even when an assertion fails, because later tests share this configuration.
			form("PUT", "/v2/configuration/baseurl", "value=" + was).expect(204);
		}
	}

	@Test
	void configurationIsBackedUpAndRestored() throws Exception {
		call("DELETE", "/v2/notifications/topics/V2_KEPT", null, null);
		form("POST", "/v2/notifications/topics", "name=V2_KEPT&description=kept").expect(201);
		// send is used directly to accept octets; the download is checked by its first bytes and
		// its file name.
		Answer backup = send(basic("admin", "admin"), "POST", "/v2/migration/commands/backup/download", kOctets, kForm,
				"exportPackageName=v2.fsconfig".getBytes(StandardCharsets.UTF_8)).expect(200);
		assertTrue(backup.body.startsWith("PK") && backup.header("Content-Disposition").contains("v2.fsconfig"));
		// An empty form, lacking exportPackageName, gets 422.
		send(basic("admin", "admin"), "POST", "/v2/migration/commands/backup/download", "*/*", kForm, new byte[0]).expect(422);

		// The topic is removed so that the restore has to bring it back.
		call("DELETE", "/v2/notifications/topics/V2_KEPT", null, null).expect(204);
		send(basic("admin", "admin"), "POST", "/v2/migration/commands/restore/upload", kJson, kOctets,
				backup.bytes).expect(204);
		get("/v2/notifications/topics/V2_KEPT").expect(200);
		call("POST", "/v2/migration/commands/restore/upload", kOctets, "not a package").expect(422);
		// An unknown importMode is a bad request (400), while a body that is not a package is 422.
		call("POST", "/v2/migration/commands/restore/upload?importMode=BOGUS", kOctets, "x").expect(400);

		// the same, as jobs on a shared resource (FME_SHAREDRESOURCE_TEMP is data/temp)
		File made = new File("data/temp/v2/async.fsconfig");
		// Removes any old file so the wait below only ends on this run's backup.
		made.delete();
		form("POST", "/v2/migration/commands/backup/resource", "resourceName=FME_SHAREDRESOURCE_TEMP&exportPackage=/v2/async.fsconfig")
				.expect(202);
		// Waits up to 50 × 100 ms = 5 s and does not fail on timeout; the restore below then shows
		// the outcome.
		for (int i = 0; i < 50 && !made.isFile(); i++) {
			Thread.sleep(100);
		}
		call("DELETE", "/v2/notifications/topics/V2_KEPT", null, null).expect(204);
		form("POST", "/v2/migration/commands/restore/resource",
				"resourceName=FME_SHAREDRESOURCE_TEMP&importPackage=/v2/async.fsconfig&importMode=INSERT").expect(202);
		// Polls the same way while the restored topic still answers 404.
		for (int i = 0; i < 50 && get("/v2/notifications/topics/V2_KEPT").status == 404; i++) {
			Thread.sleep(100);
		}
		get("/v2/notifications/topics/V2_KEPT").expect(200);
		// A restore without importPackage is refused with 422.
		form("POST", "/v2/migration/commands/restore/resource", "resourceName=FME_SHAREDRESOURCE_TEMP").expect(422);
		get("/v2/migration/tasks").expect(200);
	}

	@Test
	void nodesProcessConfigsAndProcessesAreManaged() throws Exception {
		// The deployment itself is named localhost.
		assertEquals("localhost", get("/v2/deployments").expect(200).json().getString("name"));
		String node = "/deployments/nodes/v2node";
		// Both unchecked: clears a node an earlier run may have left registered.
		form("PUT", "/v2" + node, "registered=false");
		call("DELETE", "/v2" + node, null, null);
		form("POST", "/v2/deployments/nodes", "name=v2node&host=node.example&registered=true").expect(201);
		form("POST", "/v2/deployments/nodes", "name=v2node&host=node.example").expect(409);
		assertTrue(get("/v2/deployments/nodes?filter=registered").body.contains("\"v2node\""));
		assertFalse(form("PUT", "/v2" + node, "registered=false").expect(200).json().getBoolean("registered"));
		call("DELETE", "/v2" + node, null, null).expect(204);
		get("/v2" + node).expect(404);

		String procs = "/deployments/nodes/localhost/processes";
		// The engine template has type ENGINE; the system template answers 501.
		assertEquals("ENGINE", get("/v2" + procs + "/configs/types/engine/template").expect(200).json().getString("type"));
		get("/v2" + procs + "/configs/types/system/template").expect(501);
		call("DELETE", "/v2" + procs + "/configs/named/V2_ENGINE", null, null);
		// Creates a named engine config whose execparams.start sets FME_START_CMD, read back at
		// detail=high.
		json("POST", "/v2" + procs + "/configs/types/engine", "{\"name\":\"V2_ENGINE\",\"description\":\"v2\",\"execparams\":{\"start\":"
				+ "{\"FME_START_CMD\":\"fme\"}}}").expect(201);
		assertEquals("fme", get("/v2" + procs + "/configs/named/V2_ENGINE?detail=high").expect(200).json().getJSONObject("execparams")
				.getJSONObject("start").getString("FME_START_CMD"));
		assertTrue(get("/v2" + procs + "/configs").body.contains("\"V2_ENGINE\""));

		String control = procs + "/control/named/V2_ENGINE";
		// POST on control starts the config (202, STARTED), DELETE stops it (202), and GET then
		// reads STOPPED.
		assertEquals("STARTED", call("POST", "/v2" + control, null, null).expect(202).json().getString("state"));
		call("DELETE", "/v2" + control, null, null).expect(202);
		assertEquals("STOPPED", get("/v2" + control).expect(200).json().getString("state"));
		// Stopping an unknown config gives 404.
		call("DELETE", "/v2" + procs + "/control/named/NONE", null, null).expect(404);
		call("DELETE", "/v2" + procs + "/configs/named/V2_ENGINE", null, null).expect(204);
		call("DELETE", "/v2" + procs + "/configs/named/V2_ENGINE", null, null).expect(404);
	}
}
