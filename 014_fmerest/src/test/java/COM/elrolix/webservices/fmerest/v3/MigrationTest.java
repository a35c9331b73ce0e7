package COM.elrolix.webservices.fmerest.v3;

import static COM.elrolix.webservices.fmerest.v3.SecurityTest.as;
import static COM.elrolix.webservices.fmerest.v3.SecurityTest.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import COM.elrolix.webservices.fmerest.FmeRest;

/** /v3/migration: backups to a download or a resource, restores from an upload or a resource, the tasks. */
public class MigrationTest {

	/** A call with a body of bytes, as the administrator. */
	static final class Sent {
		int status;
		String type, taskId;
		byte[] body;

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** Sends the bytes (none when null) as octet-stream with the extra headers (name, value, ...). */
	static Sent send(String method, String path, byte[] body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(FmeRest.base() + "/v3" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
		for (int i = 0; i < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			c.setDoOutput(true);
			if (c.getRequestProperty("Content-Type") == null) {
				c.setRequestProperty("Content-Type", "application/octet-stream");
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		Sent sent = new Sent();
		sent.status = c.getResponseCode();
		sent.type = c.getContentType();
		sent.taskId = c.getHeaderField("FME-Server-Task-ID");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = sent.status < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
		}
		sent.body = out.toByteArray();
		return sent;
	}

	/** The task, once it has finished. */
	static JSONObject task(long id) throws Exception {
		for (int i = 0;; i++) {
			JSONObject task = new JSONObject(as("GET", "/migration/tasks/id/" + id, null).body);
			if (i == 100 || !task.getString("status").matches("SUBMITTED|QUEUED|IN_PROCESS|RUNNING")) {
				return task;
			}
			Thread.sleep(100);
		}
	}

	@Test
	void backupAndRestoreByDownloadAndUpload() throws Exception {
		expect(201, as("POST", "/security/accounts", "name=mig_jo&password=Jo1pass&fullName=Jo&roles=fmeuser"));
		Sent backup = send("POST", "/migration/backup/download", "exportPackageName=mig.fsconfig".getBytes(StandardCharsets.UTF_8),
				"Content-Type", SecurityTest.kForm);
		assertEquals(200, backup.status, backup.text());
		assertEquals("application/octet-stream", backup.type);
		try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(backup.body))) {
			assertTrue(zip.getNextEntry() != null, "the package is a zip archive");
		}
		JSONObject exported = task(Long.parseLong(backup.taskId));
		assertEquals("EXPORT", exported.getString("type"));
		assertEquals("SUCCESS", exported.getString("status"));
		String log = send("GET", "/migration/tasks/id/" + backup.taskId + "/log", null, "Accept", "application/octet-stream").text();
		assertTrue(log.contains("Backed up security"), log);

		expect(204, as("DELETE", "/security/accounts/mig_jo", null));
		Sent restore = send("POST", "/migration/restore/upload?importMode=INSERT", backup.body, "Content-Disposition", "attachment; filename=\"mig.fsconfig\"");
		assertEquals(200, restore.status, restore.text());
		JSONObject imported = task(new JSONObject(restore.text()).getLong("id"));
		assertEquals("SUCCESS", imported.getString("status"), imported.toString());
		JSONObject jo = new JSONObject(as("GET", "/security/accounts/mig_jo", null).body);
		assertEquals("Jo", jo.getString("fullName"));
		assertTrue(jo.getBoolean("isPasswordChangeNeeded"), "passwords are never in a backup");

		// the same package as a multipart form upload
		String boundary = "migboundary";
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		form.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"mig.fsconfig\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		form.write(backup.body);
		form.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		restore = send("POST", "/migration/restore/upload?importMode=UPDATE", form.toByteArray(), "Content-Type", "multipart/form-data; boundary=" + boundary);
		assertEquals(200, restore.status, restore.text());
		assertEquals("UPDATE", task(new JSONObject(restore.text()).getLong("id")).getString("importMode"));

		Sent bad = send("POST", "/migration/restore/upload", "not a package".getBytes(StandardCharsets.UTF_8));
		assertEquals(422, bad.status, bad.text());
	}

	@Test
	void backupAndRestoreThroughResources() throws Exception {
		Answer1 backup = new Answer1(as("POST", "/migration/backup/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP&exportPackage=%2Fmig%2Fall.fsconfig"));
		assertEquals(202, backup.status);
		assertEquals("SUCCESS", task(backup.id).getString("status"));
		expect(422, as("POST", "/migration/backup/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP"));

		Answer1 restore = new Answer1(as("POST", "/migration/restore/resource",
				"resourceName=FME_SHAREDRESOURCE_BACKUP&importPackage=%2Fmig%2Fall.fsconfig&importMode=UPDATE"));
		assertEquals(202, restore.status);
		assertEquals("SUCCESS", task(restore.id).getString("status"));
		Answer1 missing = new Answer1(as("POST", "/migration/restore/resource", "resourceName=FME_SHAREDRESOURCE_BACKUP&importPackage=%2Fmig%2Fnone.fsconfig"));
		assertEquals("FAILURE", task(missing.id).getString("status"));

		JSONObject list = new JSONObject(as("GET", "/migration/tasks?userName=admin&contentType=SYSTEM", null).body);
		assertTrue(list.getInt("totalCount") >= 3, list.toString());
		assertEquals(0, new JSONObject(as("GET", "/migration/tasks/running", null).body).getInt("totalCount"));
		expect(204, as("DELETE", "/migration/tasks/id/" + backup.id, null));
		expect(404, as("GET", "/migration/tasks/id/" + backup.id, null));
		expect(204, as("DELETE", "/migration/tasks?id=" + restore.id + "&id=" + missing.id, null));
		expect(404, as("DELETE", "/migration/tasks?id=" + restore.id, null));
	}

	/** The answer to an asynchronous migration: its status and task id. */
	static final class Answer1 {
		final int status;
		final long id;

		Answer1(FmeRest.Answer a) {
			status = a.status;
			id = a.status < 300 ? new JSONObject(a.body).getLong("id") : -1;
		}
	}
}
