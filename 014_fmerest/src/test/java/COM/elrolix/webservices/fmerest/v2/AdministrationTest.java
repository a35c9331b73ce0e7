package COM.elrolix.webservices.fmerest.v2;

import static COM.elrolix.webservices.fmerest.v2.V2.call;
import static COM.elrolix.webservices.fmerest.v2.V2.form;
import static COM.elrolix.webservices.fmerest.v2.V2.get;
import static COM.elrolix.webservices.fmerest.v2.V2.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v2 services, schedules, cleanup, configuration, migration and deployments. */
public class AdministrationTest {

	@Test
	void servicesAreCreatedChangedAndRemoved() throws Exception {
		String svc = "/services/v2svc";
		call("DELETE", svc, null, null);
		form("POST", "/services", "name=v2svc&displayName=V2&description=d&url=http://localhost/v2").expect(201);
		form("POST", "/services", "name=v2svc&displayName=V2&url=u").expect(409);
		assertTrue(get("/services").expect(200).body.contains("\"v2svc\""));
		assertFalse(form("PUT", svc, "displayName=V2b&url=u&enabled=false").expect(200).object().getBoolean("enabled"));
		assertEquals("true", form("PUT", svc + "/enabled", "value=yes").expect(200).object().getString("value"));
		assertEquals("V2c", form("PUT", svc + "/displayName", "value=V2c").expect(200).object().getString("value"));
		assertEquals("V2c", get(svc).expect(200).object().getString("displayName"));
		form("PUT", svc + "/colour", "value=x").expect(400);
		get(svc + "/properties").expect(200);
		call("DELETE", svc, null, null).expect(204);
		call("DELETE", svc, null, null).expect(404);
		form("PUT", svc, "displayName=x").expect(404);
	}

	@Test
	void tasksAreScheduledChangedAndRemoved() throws Exception {
		V2.publish();
		String task = "/schedules/v2cat/v2task";
		call("DELETE", task, null, null);
		String body = "{\"name\":\"v2task\",\"category\":\"v2cat\",\"begin\":\"2030-01-01T00:00:00\",\"recurrence\":\"cron\","
				+ "\"cron\":\"0 0 * * * ?\",\"repository\":\"" + V2.kRepository + "\",\"workspace\":\"" + V2.kWorkspace
				+ "\",\"request\":{\"publishedParameters\":[{\"name\":\"MAX_LANES\",\"value\":\"3\"}]},\"enabled\":false}";
		// the task's repository, workspace and request are read at the default detail as well
		JSONObject made = json("POST", "/schedules", body).expect(201).object();
		assertFalse(made.has("original"), made.toString());
		json("POST", "/schedules", body).expect(409);
		JSONObject detail = get(task + "?detail=high").expect(200).object();
		assertEquals("3", detail.getJSONObject("request").getJSONArray("publishedParameters").getJSONObject(0).getString("value"));
		assertTrue(get("/schedules?enabled=false").body.contains("\"v2task\""));

		assertEquals("HOUR", json("PUT", task, body.replace("\"cron\",\"cron\":\"0 0 * * * ?\"", "\"interval\",\"interval\":2,\"unit\":\"hour\""))
				.expect(200).object().getString("unit"));
		assertTrue(form("PUT", task + "/enabled", "value=true").expect(200).object().getBoolean("value"));
		form("PUT", task + "/enabled", "").expect(422);
		call("DELETE", task, null, null).expect(204);
		call("DELETE", task, null, null).expect(404);
		get(task).expect(404);
	}

	@Test
	void cleanupTasksAreCreatedChangedAndRemoved() throws Exception {
		assertTrue(get("/cleanup/tasks").expect(200).body.contains("delete_expired_tokens"));
		assertEquals("token", get("/cleanup/tasks/details/System/delete_expired_tokens?detail=high").expect(200).object()
				.getString("type"));
		String jobs = "/cleanup/tasks/details/v2/jobs", files = "/cleanup/tasks/details/v2/files";
		call("DELETE", jobs, null, null);
		call("DELETE", files, null, null);
		form("POST", "/cleanup/tasks/jobs/", "mode=delete&category=v2&name=jobs&age=3600").expect(201);
		form("POST", "/cleanup/tasks/jobs/", "mode=delete&category=v2&name=jobs&age=3600").expect(409);
		form("POST", "/cleanup/tasks/jobs/", "category=v2&name=x&age=1").expect(422);
		form("POST", "/cleanup/tasks/files/", "mode=delete&category=v2&name=files&age=60&source=$(FME_SHAREDRESOURCE_TEMP)/v2&filter=*.txt")
				.expect(201);
		form("POST", "/cleanup/tasks/files/", "mode=delete&category=v2&name=bad&age=60&source=../etc").expect(422);
		assertTrue(get("/cleanup/tasks/files").body.contains("\"files\"") && get("/cleanup/tasks/jobs").body.contains("\"jobs\""));

		form("PUT", files, "mode=delete&description=older&age=120&source=$(FME_SHAREDRESOURCE_TEMP)/v2b").expect(200);
		assertEquals(120, get(files + "?detail=high").object().getInt("age"));
		assertFalse(form("PUT", jobs + "/enabled", "value=false").expect(200).object().getBoolean("value"));
		call("DELETE", jobs, null, null).expect(204);
		call("DELETE", files, null, null).expect(204);
		get(files).expect(404);
	}

	@Test
	void baseUrlIsChanged() throws Exception {
		String was = new JSONObject(FmeRest.get("/v3/configuration/properties/FME_SERVER_WEB_URL").body).getString("value");
		try {
			form("PUT", "/configuration/baseurl", "value=http://v2.example:8081").expect(204);
			assertTrue(FmeRest.get("/v3/configuration/properties/FME_SERVER_WEB_URL").body.contains("http://v2.example:8081"));
			form("PUT", "/configuration/baseurl", "value=http://v2.example/path").expect(501);
			form("PUT", "/configuration/baseurl", "value=no url").expect(422);
		} finally {
			form("PUT", "/configuration/baseurl", "value=" + was).expect(204);
		}
	}

	@Test
	void configurationIsBackedUpAndRestored() throws Exception {
		call("DELETE", "/notifications/topics/V2_KEPT", null, null);
		form("POST", "/notifications/topics", "name=V2_KEPT&description=kept").expect(201);
		V2.Answer backup = V2.send(V2.basic("admin", "admin"), "POST", "/migration/commands/backup/download", V2.kOctet, V2.kForm,
				"exportPackageName=v2.fsconfig".getBytes(StandardCharsets.UTF_8)).expect(200);
		assertTrue(backup.body.startsWith("PK") && backup.header("Content-Disposition").contains("v2.fsconfig"));
		V2.send(V2.basic("admin", "admin"), "POST", "/migration/commands/backup/download", "*/*", V2.kForm, new byte[0]).expect(422);

		call("DELETE", "/notifications/topics/V2_KEPT", null, null).expect(204);
		V2.send(V2.basic("admin", "admin"), "POST", "/migration/commands/restore/upload", V2.kJson, V2.kOctet,
				backup.bytes).expect(204);
		get("/notifications/topics/V2_KEPT").expect(200);
		call("POST", "/migration/commands/restore/upload", V2.kOctet, "not a package").expect(422);
		call("POST", "/migration/commands/restore/upload?importMode=BOGUS", V2.kOctet, "x").expect(400);

		// the same, as jobs on a shared resource (FME_SHAREDRESOURCE_TEMP is data/temp)
		File made = new File("data/temp/v2/async.fsconfig");
		made.delete();
		form("POST", "/migration/commands/backup/resource", "resourceName=FME_SHAREDRESOURCE_TEMP&exportPackage=/v2/async.fsconfig")
				.expect(202);
		for (int i = 0; i < 50 && !made.isFile(); i++) {
			Thread.sleep(100);
		}
		call("DELETE", "/notifications/topics/V2_KEPT", null, null).expect(204);
		form("POST", "/migration/commands/restore/resource",
				"resourceName=FME_SHAREDRESOURCE_TEMP&importPackage=/v2/async.fsconfig&importMode=INSERT").expect(202);
		for (int i = 0; i < 50 && get("/notifications/topics/V2_KEPT").status == 404; i++) {
			Thread.sleep(100);
		}
		get("/notifications/topics/V2_KEPT").expect(200);
		form("POST", "/migration/commands/restore/resource", "resourceName=FME_SHAREDRESOURCE_TEMP").expect(422);
		get("/migration/tasks").expect(200);
	}

	@Test
	void nodesProcessConfigsAndProcessesAreManaged() throws Exception {
		assertEquals("localhost", get("/deployments").expect(200).object().getString("name"));
		String node = "/deployments/nodes/v2node";
		form("PUT", node, "registered=false");
		call("DELETE", node, null, null);
		form("POST", "/deployments/nodes", "name=v2node&host=node.example&registered=true").expect(201);
		form("POST", "/deployments/nodes", "name=v2node&host=node.example").expect(409);
		assertTrue(get("/deployments/nodes?filter=registered").body.contains("\"v2node\""));
		assertFalse(form("PUT", node, "registered=false").expect(200).object().getBoolean("registered"));
		call("DELETE", node, null, null).expect(204);
		get(node).expect(404);

		String procs = "/deployments/nodes/localhost/processes";
		assertEquals("ENGINE", get(procs + "/configs/types/engine/template").expect(200).object().getString("type"));
		get(procs + "/configs/types/system/template").expect(501);
		call("DELETE", procs + "/configs/named/V2_ENGINE", null, null);
		json("POST", procs + "/configs/types/engine", "{\"name\":\"V2_ENGINE\",\"description\":\"v2\",\"execparams\":{\"start\":"
				+ "{\"FME_START_CMD\":\"fme\"}}}").expect(201);
		assertEquals("fme", get(procs + "/configs/named/V2_ENGINE?detail=high").expect(200).object().getJSONObject("execparams")
				.getJSONObject("start").getString("FME_START_CMD"));
		assertTrue(get(procs + "/configs").body.contains("\"V2_ENGINE\""));

		String control = procs + "/control/named/V2_ENGINE";
		assertEquals("STARTED", call("POST", control, null, null).expect(202).object().getString("state"));
		call("DELETE", control, null, null).expect(202);
		assertEquals("STOPPED", get(control).expect(200).object().getString("state"));
		call("DELETE", procs + "/control/named/NONE", null, null).expect(404);
		call("DELETE", procs + "/configs/named/V2_ENGINE", null, null).expect(204);
		call("DELETE", procs + "/configs/named/V2_ENGINE", null, null).expect(404);
	}
}
